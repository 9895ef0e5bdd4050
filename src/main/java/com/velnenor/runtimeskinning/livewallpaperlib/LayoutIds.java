/*
 * Holds one layout resource identifier as a public compile-time constant.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class LayoutIds {

    public static final int notification_foreground = 2130903040;
}
