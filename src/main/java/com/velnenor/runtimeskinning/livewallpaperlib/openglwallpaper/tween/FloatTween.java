/*
 * Supplies plain float arithmetic to the tween, with 0 as its zero; operands must be Float or the
 * casts throw ClassCastException.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Tween that operates on float.
 */
public class FloatTween extends Tween {

    public FloatTween(Accumulator accumulator) {
        super(accumulator);
    }

    @Override
    protected Float zero() {
        return 0f;
    }

    @Override
    protected Float add(Object left, Object right) {
        return (Float) left + (Float) right;
    }

    @Override
    protected Float subtract(Object left, Object right) {
        return (Float) left - (Float) right;
    }
}
