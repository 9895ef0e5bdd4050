/*
 * Parses scene XML resources with WallpaperParser and checks the model it builds: frames and their
 * images, each image's resource ids and modifiers, the values those modifiers evaluate to, and
 * their start and stop triggers. A second scene with faulty entries shows what the parser drops
 * and what it keeps.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventConfig;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.ModifierMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PositionMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedSceneGivesFramesImagesModifiersPointsAndTriggers() {
        Wallpaper wallpaper = WallpaperParser.parseWallpaper(context, id("scene_day"));
        assertEquals(400, wallpaper.getTransitionOutDuration());
        List<Frame> frames = wallpaper.getFrames();
        assertEquals(1, frames.size());
        assertEquals(640f, frames.get(0).getHeight(), 0f);
        List<Image> images = frames.get(0).getImages();
        assertEquals(6, images.size());
        // Image 2, the balloon, carries image id 7, the id its own pulse trigger names below.
        assertEquals(7, images.get(2).getImageId());
        // Several src entries keep their order, so texture index 0 is lamp_off and index 1 is
        // lamp_on.
        assertArrayEquals(new int[]{drawable("lamp_off"), drawable("lamp_on")},
                images.get(3).getResourceIds());
        assertEquals(7, wallpaper.getResourceIds().size());

        // The balloon's pulse: scale by animation, 500 ms, repeated once, started by sprite 7.
        Modifier pulse = images.get(2).getModifiers().get(3);
        assertEquals(Channel.SCALE, pulse.channel);
        assertEquals(PropertyType.ANIMATION, pulse.argumentType);
        assertEquals(Integer.valueOf(500), pulse.duration);
        assertEquals(1, pulse.repeatCount);
        assertEquals(1.25f, (Float) pulse.evaluate(0.25f), 1e-5);
        // The first trigger starts the pulse when sprite 7, the balloon itself, is released; the
        // third one stops it and names id 0.
        EventConfig start = pulse.getTriggers().get(0);
        assertEquals(EventType.ON_SPRITE_TOUCH_UP, start.type);
        assertTrue(start.starts);
        assertArrayEquals(new int[]{7}, start.ids);
        assertFalse(pulse.getTriggers().get(2).starts);
        assertArrayEquals(new int[]{0}, pulse.getTriggers().get(2).ids);

        // The sun's height: absolute, setTemp, points in pixels.
        Modifier sun = images.get(1).getModifiers().get(0);
        assertEquals(PositionMode.ABSOLUTE, sun.valueType);
        assertEquals(ModifierMode.SET_TEMP, sun.mode);
        // Points stay in pixels: halfway through, the height is 80, the value the background scene
        // reads as 80dp at noon.
        assertEquals(80f, (Float) sun.evaluate(0.5f), 1e-3);
        // The lamp's src points are texture indexes; repeat infinite is -1.
        Modifier lamp = images.get(3).getModifiers().get(0);
        assertEquals(-1, lamp.repeatCount);
        // Halfway through, the lamp's keyframe source is texture index 1, lamp_on.
        assertEquals(Integer.valueOf(1), ((Keyframe) lamp.evaluate(0.5f)).source);
    }

    @Test
    public void imageWithoutSrcAndTriggerWithoutTriggerOnAreDropped() {
        Wallpaper wallpaper = WallpaperParser.parseWallpaper(context, id("broken_scene"));
        List<Image> images = wallpaper.getFrames().get(0).getImages();
        // The image without src is skipped whole: none of its modifiers end up attached to the
        // image parsed before it.
        assertEquals(1, images.size());
        // The image before it keeps its own modifier only, with its valid trigger and its points.
        List<Modifier> modifiers = images.get(0).getModifiers();
        assertEquals(1, modifiers.size());
        assertEquals(Channel.ALPHA, modifiers.get(0).channel);
        assertEquals(1, modifiers.get(0).getTriggers().size());
        assertEquals(EventType.ON_RESUME, modifiers.get(0).getTriggers().get(0).type);
        // The alpha points still parse: at 1 the alpha is 1.
        assertEquals(1f, (Float) modifiers.get(0).evaluate(1f), 0f);
    }

    /**
     * Resolves a resource id by name and type within the app's package; getIdentifier returns 0
     * when no resource has that name.
     */
    private int id(String name) {
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }

    private int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
