package com.velnenor.runtimeskinning.livewallpaperlib;

public final class WallpaperLayoutIds {

    /**
     * Holds three layout resource identifiers as public compile-time constants for lookup by name.
     */
    public static final int wallpaper_selector_background = 2130968576;
    public static final int wallpaper_selector_foreground = 2130968577;
    public static final int wp_config = 2130968578;
}
