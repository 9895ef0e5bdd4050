package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

/**
 * Where the foreground scene is drawn over other apps. The ordinal is stored under
 * foregroundEnabledState.
 */
enum ForegroundState {
    /**
     * The ordinal is what gets stored, so reordering these values changes what a stored value
     * means.
     */
    DISABLED, ENABLED, ENABLED_IN_HOME
}
