package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

/**
 * Decorates the main {@link MainService} class.
 */
public class MainServiceDecorator extends MainService {
}
