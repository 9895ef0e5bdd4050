package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

/**
 * How a modifier writes its value. The TEMP variants are handled by code outside these files.
 */
public enum ModifierMode {
    SET, SET_TEMP, ADD, ADD_TEMP
}
