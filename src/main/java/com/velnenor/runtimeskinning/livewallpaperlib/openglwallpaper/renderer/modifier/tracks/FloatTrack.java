package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks;

/**
 * Represents a time-line for floating point number. The values are linearly interpolated between
 * keyframes.
 * 
 */
public class FloatTrack extends Track {
    @Override
    Track createEmpty() {
        return create();
    }

    @Override
    public Object getValueAt(float argument) {
        return interpolate(argument);
    }

    /**
     * Interpolates the value of the track at a given time.
     * 
     * @param argument The time that defines the value.
     * @return The corresponding value.
     */
    public Float interpolate(float argument) {
        Keyframe k = head;
        Keyframe prev = null;
        while (k != null) {
            // Keyframes must be in ascending argument order. The first keyframe at or past the
            // argument ends the search.
            if (k.argument >= argument) {
                Float value;
                if (prev != null) {
                    final float length = k.argument - prev.argument;
                    // The two factors add up to 1. For example, with prev at 0, k at 2 and an
                    // argument of 0.5, prevFactor is 0.75 and nextFactor is 0.25. Two keyframes
                    // with the same argument make the length zero.
                    final float prevFactor = 1.0f + (prev.argument - argument) / length;
                    final float nextFactor = 1.0f + (argument - k.argument) / length;

                    value = prevFactor * (Float) valueOf(prev) + nextFactor * (Float) valueOf(k);
                } else {
                    // An argument before the first keyframe clamps to the first keyframe's value.
                    value = (Float) valueOf(k);
                }
                return value;
            }
            prev = k;
            k = k.next;
        }

        // An argument past the end clamps to the last keyframe's value. A track with no keyframes
        // gives 0.
        return prev != null ? (Float) valueOf(prev) : 0.0f;
    }

    @Override
    public float computeLength() {
        float length = 0;
        Keyframe k = head;
        // An empty track has a null tail equal to its null head, so the loop is skipped and the
        // length is 0.
        while (k != tail) {
            length += Math.abs((Float) valueOf(k.next) - (Float) valueOf(k));
            k = k.next;
        }
        return length;
    }

    /**
     * Scales the keyframe values.
     * 
     * @param value The value to multiply the keyframe values with.
     */
    public void scale(float value) {
        Keyframe k = head;
        while (k != null) {
            // This uses the raw value rather than valueOf(), so a keyframe without a value of its
            // own causes a NullPointerException here.
            k.value = (Float) k.value * value;
            k = k.next;
        }
    }

    /**
     * Creates a new instance of this class.
     * 
     * @return A new empty time-line.
     */
    FloatTrack create() {
        return new FloatTrack();
    }

}
