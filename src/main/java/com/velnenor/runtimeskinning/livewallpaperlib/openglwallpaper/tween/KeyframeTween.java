package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Tween that operates on {@link Keyframe}.
 */
public class KeyframeTween extends Tween {

    public KeyframeTween(Accumulator accumulator) {
        super(accumulator);

        // Default base: source 0, no next source, weight 1, next weight 0, used whenever apply runs
        // without a new delta.
        this.base = new Keyframe(0, null, 1f, 0f);
    }

    /**
     * Replaces the summing logic: a keyframe is either the pending delta or the base, never a
     * blend.
     */
    @Override
    public void apply() {
        if (dirty) {
            accumulator.setValue(this.delta);
            dirty = false;
        } else {
            accumulator.setValue(base);
            // Resetting delta to base means the next apply without setDelta keeps reapplying the
            // base.
            this.delta = base;
        }
    }

    @Override
    protected Keyframe zero() {
        return null;
    }

    @Override
    protected Keyframe add(Object left, Object right) {
        // Keyframes do not sum; the right-hand value simply replaces the left.
        return (Keyframe) right;
    }

    @Override
    protected Keyframe subtract(Object left, Object right) {
        return (Keyframe) left;
    }

    public void setBase(Keyframe base) {
        // Clears the flag, so a base set after setDelta cancels that delta at the next apply.
        dirty = false;
        this.base = base;
    }

    @Override
    public void setDelta(Object delta) {
        setDelta((Keyframe) delta);
    }

    @Override
    public void updateCurrent(Object value) {
        updateCurrent((Keyframe) value);
    }

    @Override
    public void updateTarget(Object value) {
        updateTarget((Keyframe) value);
    }

    @Override
    public void setBase(Object base) {
        setBase((Keyframe) base);
    }

    public void setDelta(Keyframe delta) {
        // The flag must be set before the super call; apply reads it to choose the delta over the
        // base.
        dirty = true;
        super.setDelta(delta);
    }

    public void updateCurrent(Keyframe value) {
        // Current is turned into the base with weight forced to 1, keeping only the sources and the
        // next weight.
        this.setBase(new Keyframe(value.source, value.nextSource, 1f, value.nextWeight));
    }

    public void updateTarget(Keyframe value) {
        this.setDelta(new Keyframe(value.source, value.nextSource, 1f, value.nextWeight));
    }

    private boolean dirty = false;
}
