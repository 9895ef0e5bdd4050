/*
 * Tests both track kinds on three keyframes at 1, 3 and 4: interpolation between keyframes,
 * clamping outside them, and the length each reports. `FloatTrack` blends numbers. `ColorTrack`
 * returns stored keyframes or a blended keyframe that cross-fades between two textures.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Point;

import org.junit.Test;

public class TrackTest {

    @Test
    public void floatTrackInterpolatesAndClamps() {
        FloatTrack track = new FloatTrack();
        // An empty float track gives 0.
        assertEquals(0f, track.interpolate(0.5f), 0f);
        track.addKeyframe(new Point(1, 10f));
        track.addKeyframe(new Point(3, 30f));
        // The null value at 4 is filled by the default of 0, so 3.5 lies halfway between 30 and 0,
        // and 9 clamps to 0.
        track.addKeyframe(new Point(4, null));
        track.setDefaultValue(0f);
        assertEquals(10f, track.interpolate(0), 0f);
        // At 1.5 the fraction is (1.5 - 1) / (3 - 1) = 0.25, which gives 10 + 0.25 * 20 = 15.
        assertEquals(15f, track.interpolate(1.5f), 1e-5);
        assertEquals(15f, track.interpolate(3.5f), 1e-5);
        assertEquals(0f, track.interpolate(9), 0f);
        // The length matches the sum of the changes: |30 - 10| + |0 - 30| = 50.
        assertEquals(50f, track.computeLength(), 1e-5);
    }

    @Test
    public void colorTrackCrossFadesBetweenTexturesAndClamps() {
        ColorTrack track = new ColorTrack();
        // An empty colour track gives null.
        assertNull(track.interpolate(0.5f));
        com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe first = frame(0);
        com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe second = frame(1);
        track.addKeyframe(new Point(1, first));
        track.addKeyframe(new Point(3, second));
        track.addKeyframe(new Point(4, frame(1)));
        assertSame(first, track.interpolate(0));
        assertSame(second, track.interpolate(3));
        com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe fade =
                track.interpolate(1.5f);
        assertEquals(Integer.valueOf(0), fade.source);
        assertEquals(Integer.valueOf(1), fade.nextSource);
        // At 1.5 the fraction is 0.25, so the first texture keeps 0.75 and the second gets 0.25.
        assertEquals(0.75f, fade.weight, 1e-5);
        assertEquals(0.25f, fade.nextWeight, 1e-5);
        // The same texture on both sides is not blended.
        assertSame(second, track.interpolate(3.5f));
        assertEquals(1, track.interpolate(9).source.intValue());
        // A length of 1 matches the single change of texture, 0 to 1, since 1 to 1 is no change.
        assertEquals(1f, track.computeLength(), 0f);
    }

    /**
     * Builds a plain keyframe on the given texture index and fills the other arguments with null
     * and fixed values.
     */
    private static com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe frame(int index) {
        return new com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe(index, null, 1, 0);
    }
}
