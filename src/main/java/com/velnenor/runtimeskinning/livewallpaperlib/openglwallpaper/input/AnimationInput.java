/*
 * Reports the uptime clock in milliseconds as both the animation time and the repeating clock, so
 * one input feeds both properties.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

/**
 * Class that writes the current tima as milliseconds.
 */
public class AnimationInput extends Input {

    /**
     * Constructor for AnimationInput.
     */
    public AnimationInput() {
    }

    @Override
    public void writeTo(PropertyStore valueStore) {
        // Read once so both properties get the same timestamp in a single write.
        long current = SystemClock.uptimeMillis();
        valueStore.setValue(PropertyType.ANIMATION, current);
        valueStore.setValue(PropertyType.CLOCK_REPEAT, current);
    }

}
