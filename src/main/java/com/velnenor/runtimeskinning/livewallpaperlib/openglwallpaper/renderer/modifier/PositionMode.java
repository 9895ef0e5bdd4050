package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

/**
 * Determines how to treat a position.
 * 
 */
public enum PositionMode {
    /**
     * ABSOLUTE and RELATIVE are the only two modes, so any switch over this enum must handle both.
     */
    ABSOLUTE,

    RELATIVE;
}
