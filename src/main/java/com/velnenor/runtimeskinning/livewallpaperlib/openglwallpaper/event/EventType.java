/*
 * Names nine kinds of events: resume, screen and sprite touch down or up, layout transitions,
 * device lock changes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event;

/**
 * Enumeration of event types.
 */
public enum EventType {
    ON_RESUME,
    ON_SCREEN_TOUCH_DOWN, ON_SCREEN_TOUCH_UP,
    ON_SPRITE_TOUCH_DOWN, ON_SPRITE_TOUCH_UP,
    ON_LAYOUT_TRANSITION_IN, ON_LAYOUT_TRANSITION_OUT,
    ON_DEVICE_LOCKED, ON_DEVICE_UNLOCKED
}
