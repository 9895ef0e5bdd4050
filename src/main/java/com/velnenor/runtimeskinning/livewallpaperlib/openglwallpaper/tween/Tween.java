package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers.ModifierInstance;

/**
 * An element that calculates intermediate steps between a start and an end value.
 */
public abstract class Tween {

    /**
     * Only SRC gets keyframe semantics; every other channel is treated as a float.
     */
    public static Tween create(ModifierInstance modifier) {
        Tween tween;
        switch (modifier.getChannel()) {
        case SRC:
            tween = new KeyframeTween(modifier.getAccumulator());
            break;
        default:
            tween = new FloatTween(modifier.getAccumulator());
            break;
        }
        return tween;
    }

    /**
     * Constructor for Tween.
     * @param accumulator The Accumulator.
     */
    protected Tween(Accumulator accumulator) {
        this.accumulator = accumulator;
        // Starts with no base, no delta and zero current and target.
        reset();
    }

    /**
     * Sets the base.
     * @param base The base.
     */
    public void setBase(Object base) {
        this.base = base;
        delta = null;
        // Changing the base drops any delta and collected updates, so callers must set the base
        // before updating.
        current = zero();
        target = zero();
    }

    /**
     * Sets delta.
     * @param delta the delta.
     */
    public void setDelta(Object delta) {
        this.delta = delta;
        target = zero();
    }

    /**
     * Update current.
     * @param value the new value.
     */
    public void updateCurrent(Object value) {
        // Updates add up within a frame until apply resets them.
        current = add(current, value);
    }

    /**
     * Update target.
     * @param value the new value.
     */
    public void updateTarget(Object value) {
        target = add(target, value);
    }

    /**
     * Apply.
     */
    public void apply() {
        if (base != null) {
            // With no base the accumulator keeps its value, so several tweens can stack on one
            // accumulator.
            accumulator.setValue(base);
        }

        accumulator.accumulate(current);
        // Combine must run after accumulate, since it subtracts the value just accumulated.
        accumulator.setPending(combine(accumulator.getValue()));

        // Every apply clears the tween; updates must be resent each frame.
        reset();
    }

    private Object combine(Object combinedValue) {

        //If no delta then return the raw target
        if (delta == null) {
            return target;
        }

        // For example with delta 2, target 1 and value 2.5, pending becomes 3 - 2.5 = 0.5, so the
        // total reaches 3.
        Object adjustment = add(delta, target);

        return subtract(adjustment, combinedValue);
    }

    private void reset() {
        setBase(null);
    }

    protected abstract Object zero();

    protected abstract Object add(Object left, Object right);

    protected abstract Object subtract(Object left, Object right);

    protected Object base;
    protected Object delta;
    protected final Accumulator accumulator;

    private Object current;
    private Object target;
}
