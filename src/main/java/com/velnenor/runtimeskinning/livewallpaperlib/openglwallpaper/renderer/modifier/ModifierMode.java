package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

/**
 * How a modifier writes its value. ModifierInstance.applyValue hands each mode to the tween.
 */
public enum ModifierMode {
    SET, SET_TEMP, ADD, ADD_TEMP
}
