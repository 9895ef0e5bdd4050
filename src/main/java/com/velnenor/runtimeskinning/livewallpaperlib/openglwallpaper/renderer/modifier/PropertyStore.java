/*
 * Stores one Number per PropertyType and calls onChanged whenever a write changes the stored
 * value, leaving it to subclasses what a change triggers.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PropertyStore {


    private final Map<PropertyType, Number> values = new ConcurrentHashMap<PropertyType, Number>();


    public PropertyStore() {
        // Every type gets an entry, so getFloat never sees null; offset, tilt and touch start at
        // the midpoint 0.5.
        for (PropertyType t : PropertyType.values()) {
            values.put(t, 0f);
        }
        values.put(PropertyType.WALLPAPER_OFFSET, 0.5f);
        values.put(PropertyType.TILT_X, 0.5f);
        values.put(PropertyType.TILT_Y, 0.5f);
        values.put(PropertyType.TOUCH_LOCATION_X, 0.5f);
        values.put(PropertyType.TOUCH_LOCATION_Y, 0.5f);
    }


    public void setValue(PropertyType key, Number value) {
        // put returns the old value, and Number.equals also compares types, so writing a Double
        // 0.5 over a Float 0.5 counts as a change.
        if (!value.equals(values.put(key, value))) {
            onChanged();
        }
    }


    public float getFloat(PropertyType key) {
        return values.get(key).floatValue();
    }


    public Number getNumber(PropertyType key) {
        return values.get(key);
    }


    protected abstract void onChanged();

}
