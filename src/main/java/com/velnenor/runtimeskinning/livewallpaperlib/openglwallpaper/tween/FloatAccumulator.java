package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Float Accumulator implementation.
 */
public class FloatAccumulator extends Accumulator {

    /**
     * Constructor for FloatAccumulator.
     * @param initialValue The initial Value.
     */
    public FloatAccumulator(float initialValue) {
        super(initialValue);

        pending = 0f;
    }

    /**
     * Calculates and retuns the current value plus the pending value.
     * @return sum of current and pending value.
     */
    public Float total() {
        // Unboxes both fields, so a null pending throws; the constructor sets pending to 0 for
        // that reason.
        return (Float) value + (Float) pending;
    }

    /**
     * Only the current value grows; pending stays apart until total() adds it.
     */
    void add(Float value) {
        this.value = (Float) this.value + value;
    }

    @Override
    void accumulate(Object value) {
        add((Float) value);
    }

    @Override
    public Object compute() {
        return total();
    }
}
