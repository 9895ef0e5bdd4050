package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Tween;

/**
 * Controls an animation.
 * 
 */
public class AnimatedModifier extends ModifierInstance {
    /**
     * The start time of the animation.
     */
    private long startTime;

    /**
     * Creates an animated modifier.
     * 
     * @param def The modifier definition.
     * @param accumulator The accumulator of the modified property.
     */
    public AnimatedModifier(Modifier def, Accumulator accumulator) {
        super(def, accumulator);
    }

    @Override
    public synchronized void start() {
        // The start time is taken from the uptime clock, so the ANIMATION property must also be in
        // uptime milliseconds or the elapsed time will be wrong.
        startTime = SystemClock.uptimeMillis();
        super.start();
    }

    @Override
    protected void apply(Tween tween, PropertyStore properties) {
        float time = computeFraction(properties);
        applyValue(tween, definition.evaluate(time));
    }

    /**
     * Computes the animation fraction.
     * 
     * @param properties The property store with the ANIMATION property.
     * @return A value between 0.0 and 1.0 determining the animation fraction.
     */
    protected float computeFraction(PropertyStore properties) {
        final long currentTime = properties.getNumber(PropertyType.ANIMATION).longValue();
        float time = (float) (currentTime - startTime) / definition.duration;
        final int loops = (int) time;
        // A repeatCount of -1 means the animation loops forever. Otherwise it stops once the whole
        // number of elapsed durations passes repeatCount. For example, with repeatCount 0 it stops
        // once time reaches 1.0 or more.
        if (loops > definition.repeatCount && definition.repeatCount != -1) {
            time = 1.0f;
            finish();
        } else {
            // Dropping the whole loops keeps the fraction in [0, 1). For example, 2.25 becomes
            // 0.25.
            time -= loops;
        }
        return time;
    }

}
