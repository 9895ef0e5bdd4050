package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;

/**
 * Repeatedly animates from 0 to 1 according to the CLOCK_REPEAT property.
 * 
 */
public class ClockRepeatModifier extends AnimatedModifier {
    /**
     * Creates a new ClockRepeat modifier.
     * 
     * @param def The modifier definition.
     * @param accumulator The accumulator of the modified property.
     */
    public ClockRepeatModifier(Modifier def, Accumulator accumulator) {
        super(def, accumulator);
    }

    @Override
    protected float computeFraction(PropertyStore properties) {
        // Based on a pure clock time.
        final long currentTime = properties.getNumber(PropertyType.CLOCK_REPEAT).longValue();
        // The remainder keeps the value within one duration. For example, with a duration of 1000,
        // a clock value of 3250 gives 250, which is a fraction of 0.25. A zero duration would make
        // the modulo throw.
        final int time = (int) (currentTime % definition.duration);
        // This modifier never calls finish(), so it repeats for as long as it is running.
        return time / (float) definition.duration;
    }
}
