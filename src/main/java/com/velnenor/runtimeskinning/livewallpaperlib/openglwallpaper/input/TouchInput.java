/*
 * Holds the latest touch event and writes its x and y to the store only once per change. Both
 * methods are synchronized, so a write never sees a half-updated location.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.TouchEvent;

/**
 * Stores a {@link TouchEvent},
 * Provides TOUCH_LOCATION_X and TOUCH_LOCATION_Y.
 */
public class TouchInput extends Input {


    private TouchEvent location;

    private boolean dirty = false;

    /**
     * Sets the current touch location.
     * @param location touch location
     */
    synchronized public void setLocation(TouchEvent location) {
        this.location = location;
        dirty = true;
    }

    @Override
    synchronized public void writeTo(PropertyStore valueStore) {
        // The flag clears after one write, so later writes leave the store's touch values
        // untouched until the next setLocation; location is never read before it is first set.
        if (dirty) {
            valueStore.setValue(PropertyType.TOUCH_LOCATION_X, location.x);
            valueStore.setValue(PropertyType.TOUCH_LOCATION_Y, location.y);
            dirty = false;
        }
    }
}
