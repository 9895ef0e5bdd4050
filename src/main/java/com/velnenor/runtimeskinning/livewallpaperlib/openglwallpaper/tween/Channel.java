package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Definition of channel type which is a part of the Keyframe definition.
 */
public enum Channel {
    /**
     * SRC is the one channel that Tween.create maps to a KeyframeTween.
     */
    X, Y, ROTATION, SCALE, ALPHA, SRC
}
