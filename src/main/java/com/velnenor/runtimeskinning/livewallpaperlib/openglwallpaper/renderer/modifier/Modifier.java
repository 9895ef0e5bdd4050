/*
 * Holds one modifier definition built from layout attributes: the channel it drives, the input
 * property that feeds it, how the value is written, and a Track that maps the input to a value.
 * Integer and float attributes arrive keyed by styleable ids, setTrack and addTrigger fill in the
 * rest, and applyValue can derive the duration from a delta. validate must pass before the
 * renderer creates an instance, and for X and Y channels it rescales the track in place.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.FloatTrack;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.Track;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventConfig;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;

import java.util.ArrayList;
import java.util.List;

public class Modifier {

    public Channel channel = null;

    public PropertyType argumentType = PropertyType.WALLPAPER_OFFSET;

    public PositionMode valueType = PositionMode.ABSOLUTE;

    public ModifierMode mode = ModifierMode.SET;

    /**
     * Null until set directly or derived by applyValue from delta.
     */
    public Integer duration;

    public int repeatCount = 0;

    /**
     * Attribute value divided by 1000; when it is set, applyValue derives duration from it.
     */
    private Float delta;

    private Track track;

    private final List<EventConfig> triggers = new ArrayList<EventConfig>();

    /**
     * The copy gets a new trigger list holding the same EventConfig objects and a copied track;
     * track must already be set because copy() is called on it unconditionally.
     */
    public Modifier copy() {
        Modifier result = new Modifier();
        result.channel = channel;
        result.argumentType = argumentType;
        result.valueType = valueType;
        result.mode = mode;
        result.duration = duration;
        result.repeatCount = repeatCount;
        result.triggers.addAll(triggers);
        result.delta = delta;
        result.track = track.copy();
        return result;
    }

    /**
     * value is an ordinal into each enum, and one outside its range throws
     * ArrayIndexOutOfBoundsException; unknown keys are ignored.
     */
    public void setIntAttribute(int key, int value) {
        if (key == StyleableIds.Modifier_property) {
            channel = Channel.values()[value];
        } else if (key == StyleableIds.Modifier_argumentType) {
            argumentType = PropertyType.values()[value];
        } else if (key == StyleableIds.Modifier_valueType) {
            valueType = PositionMode.values()[value];
        } else if (key == StyleableIds.Modifier_mode) {
            mode = ModifierMode.values()[value];
        } else if (key == StyleableIds.Modifier_duration) {
            duration = value;
        } else if (key == StyleableIds.Modifier_delta) {
            // For example, 500 becomes 0.5.
            delta = value / 1000f;
        } else if (key == StyleableIds.Modifier_repeat) {
            repeatCount = value;
        }
    }

    public void setFloatAttribute(int key, float value) {
        if (key == StyleableIds.Modifier_delta) {
            delta = value / 1000f;
        }
    }

    public void setTrack(Track value) {
        track = value;
    }

    public void addTrigger(EventConfig trigger) {
        triggers.add(trigger);
    }

    public List<EventConfig> getTriggers() {
        return triggers;
    }

    /**
     * Sets the track's default value and, if a delta is set, derives the duration from it.
     */
    public void applyValue(Object value) {
        track.setDefaultValue(value);
        if (delta != null) {
            float change = track.computeLength();
            // For example, a track length of 100 with delta 0.5 gives a duration of 200; the cast
            // truncates toward zero.
            duration = (int) (change / delta);
        }
    }

    public Object evaluate(float argument) {
        return track.getValueAt(argument);
    }

    /**
     * Checks whether the modifier is usable and scales spatial tracks for the sprite.
     */
    public boolean validate(float offset, float xScale, float zoom, float ar) {
        boolean result = false;
        // Fails unless a channel and a track with keyframes are both present.
        if (channel != null && track != null && track.hasKeyframes()) {
            result = true;
            boolean spatial = channel == Channel.X || channel == Channel.Y;
            // The scaling changes the track itself, so each further call compounds it.
            if (spatial) {
                if (valueType == PositionMode.RELATIVE) {
                    boolean zooming = argumentType == PropertyType.WALLPAPER_OFFSET;
                    if (zooming) {
                        ((FloatTrack) track).scale(offset);
                    } else {
                        // For example, X with ar 0.5625 and zoom 1.5 scales by 0.375, and Y at the
                        // same zoom scales by about 0.667.
                        float axisAspect = channel == Channel.X ? ar : 1f;
                        ((FloatTrack) track).scale(axisAspect / zoom);
                    }
                } else {
                    ((FloatTrack) track).scale(xScale);
                }
            }
            if (result) {
                // Time-driven argument types also need a positive duration or a positive delta.
                switch (argumentType) {
                    case ANIMATION:
                    case CLOCK_REPEAT:
                        result = !(duration == null || duration <= 0) || !(delta == null || delta <= 0f);
                }
            }
        }
        return result;
    }
}
