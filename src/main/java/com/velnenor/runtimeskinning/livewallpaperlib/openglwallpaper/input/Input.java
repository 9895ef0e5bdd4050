package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.hardware.SensorManager;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;

/**
 * Abstract Input class. Starting an input enables the collection of Input values.
 */
public abstract class Input {

    /**
     * Start input processing and unlock input values.
     */
    public void start() {
        // Subclasses call this after registering their sources, so active shows whether they hold
        // a registration.
        active = true;
    }

    /**
     * Stops input processing to save cpu cycles.
     */
    public void stop() {
        active = false;
    }

    /**
     * Writes values to {@link PropertyStore}.
     * @param store the store to write to.
     */
    public abstract void writeTo(PropertyStore store);

    protected SensorManager sensorManager;
    /**
     * Subclasses read this to avoid registering twice or unregistering what was never registered.
     */
    protected boolean active = false;
}
