/*
 * Exposes a single integer resource identifier as a compile-time constant.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class ForegroundSceneIds {

    public static final int has_foreground_scene = 2131230720;
}
