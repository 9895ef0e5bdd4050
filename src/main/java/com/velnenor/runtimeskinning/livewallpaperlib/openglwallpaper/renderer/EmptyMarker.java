package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

/**
 * Empty marker class.
 */
class EmptyMarker {
}
