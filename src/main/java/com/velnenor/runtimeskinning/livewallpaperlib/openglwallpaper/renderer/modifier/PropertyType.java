/*
 * Input properties that modifiers can read, each with its own bit for dirty masks.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

public enum PropertyType {
    WALLPAPER_OFFSET, ANIMATION, CLOCK_REPEAT, TILT_X, TILT_Y, TIME_OF_DAY, TOUCH_LOCATION_X, TOUCH_LOCATION_Y, BATTERY_LEVEL;

    /**
     * Gives 2 for WALLPAPER_OFFSET up to 512 for BATTERY_LEVEL; bit 0 is never used.
     */
    private final int mask = 2 << this.ordinal();

    public int getMask() {
        return mask;
    }
}
