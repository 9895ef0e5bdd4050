/*
 * Holds the latest keyframe rather than a sum: accumulating replaces the value, and a null
 * argument, which KeyframeTween uses as its zero, leaves the previous keyframe in place.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Keyframe Accumulator implementation.
 */
public class KeyframeAccumulator extends Accumulator {

    /**
     * Constructor for KeyframeAccumulator.
     * @param initialValue The initial Value.
     */
    public KeyframeAccumulator(Keyframe initialValue) {
        super(initialValue);
    }

    public Keyframe getKeyframe() {
        return (Keyframe) value;
    }

    void accumulate(Keyframe value) {
        if (value != null) {
            this.value = value;
        }
    }

    @Override
    void accumulate(Object value) {
        accumulate((Keyframe) value);
    }

    @Override
    public Object compute() {
        return getKeyframe();
    }
}
