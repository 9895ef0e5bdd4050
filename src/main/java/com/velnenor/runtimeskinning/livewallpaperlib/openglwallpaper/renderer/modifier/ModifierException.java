/*
 * Checked exception for a modifier that cannot be set up; applyModifiers logs it and skips that
 * modifier.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

public class ModifierException extends Exception {

    public ModifierException(String message) {
        super(message);
    }
}
