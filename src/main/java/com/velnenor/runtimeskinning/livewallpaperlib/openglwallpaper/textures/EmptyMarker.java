package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

/**
 * Empty marker class.
 */
class EmptyMarker {
}
