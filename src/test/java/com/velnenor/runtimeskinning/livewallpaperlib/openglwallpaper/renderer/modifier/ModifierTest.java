/*
 * Builds one `Modifier` step by step and validates fresh copies. It shows what `validate` refuses,
 * that scaling lands in the validated copy while the original keeps its raw values, and how the
 * argument type changes the scaling of relative values.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Point;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.FloatTrack;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;

import org.junit.Test;

public class ModifierTest {

    @Test
    public void validateRefusesWhatCannotRunAndScalesEachCopyOnce() {
        Modifier modifier = new Modifier();
        // A new modifier has neither a property nor a track.
        assertFalse(modifier.validate(1, 1, 1, 1));
        modifier.setIntAttribute(StyleableIds.Modifier_property, Channel.X.ordinal());
        FloatTrack track = new FloatTrack();
        modifier.setTrack(track);
        // A track with no keyframes is still refused.
        assertFalse(modifier.validate(1, 1, 1, 1));
        track.addKeyframe(new Point(0, 640f));
        track.addKeyframe(new Point(1, 320f));
        assertTrue(modifier.validate(1, 1, 1, 1));

        // Time-driven arguments need a duration or a delta.
        modifier.setIntAttribute(StyleableIds.Modifier_argumentType, PropertyType.ANIMATION.ordinal());
        // Each check uses a new copy, so the original is never validated or scaled and later
        // copies start from raw values.
        assertFalse(modifier.copy().validate(1, 1, 1, 1));
        modifier.setIntAttribute(StyleableIds.Modifier_duration, 0);
        assertFalse(modifier.copy().validate(1, 1, 1, 1));
        modifier.setFloatAttribute(StyleableIds.Modifier_delta, 500f);
        Modifier copy = modifier.copy();
        // A second argument of 1/640 turns the keyframe 640 into 1.
        assertTrue(copy.validate(1, 1f / 640, 1, 1));
        // Absolute values are scaled into frame heights, in the copy only.
        assertEquals(1f, (Float) copy.evaluate(0), 1e-6);
        assertEquals(640f, (Float) modifier.evaluate(0), 0f);
        // The delta (per ms) sets the duration from the track's length: 0.5 / 0.5.
        copy.applyValue(0f);
        assertEquals(Integer.valueOf(1), copy.duration);

        // Relative values: parts of the scroll width when offset-driven, of the surface else.
        modifier.setIntAttribute(StyleableIds.Modifier_valueType, PositionMode.RELATIVE.ordinal());
        copy = modifier.copy();
        copy.validate(0.5f, 1, 2, 0.25f);
        // At argument 1 the raw track gives 320. These same validate arguments scale it to 40 when
        // time-driven, but to 160 in the offset case below.
        assertEquals(40f, (Float) copy.evaluate(1), 1e-4);
        modifier.setIntAttribute(StyleableIds.Modifier_argumentType,
                PropertyType.WALLPAPER_OFFSET.ordinal());
        // A new copy is needed because the argument type was changed on the original after the
        // previous copy was made.
        copy = modifier.copy();
        copy.validate(0.5f, 1, 2, 0.25f);
        assertEquals(160f, (Float) copy.evaluate(1), 1e-4);
    }
}
