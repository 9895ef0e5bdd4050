package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Adds various values up.
 * Interacts with {@link Modifier}.
 */
public abstract class Accumulator {

    /**
     * Holds the base value that modifiers build on; its runtime type must match what the subclass
     * casts to.
     */
    protected Object value;

    /**
     * Set by Tween.apply after each accumulate; the subclass decides whether compute() uses it.
     */
    protected Object pending;

    /**
     * Constructor for accumulator.
     * @param initialValue the initial value.
     */
    public Accumulator(Object initialValue) {
        this.value = initialValue;
    }

    /**
     * Returns the current value.
     * @return current value
     */
    Object getValue() {
        return value;
    }

    /**
     * Sets the current value.
     * @param value new value
     */
    void setValue(Object value) {
        this.value = value;
    }

    /**
     * Sets pending value.
     * @param pending new pending value
     */
    void setPending(Object pending) {
        this.pending = pending;
    }

    /**
     * Adds a value to the current value.
     * @param value value to add to current value.
     */
    abstract void accumulate(Object value);

    /**
     * Calculates the current value and pending value.
     * @return the updated current value.
     */
    public abstract Object compute();
}
