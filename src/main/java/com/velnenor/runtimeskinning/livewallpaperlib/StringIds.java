/*
 * Holds four string resource identifiers as public compile-time constants that callers read by
 * name.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class StringIds {

    public static final int foreground_notification_disable_body = 2131034112;
    public static final int foreground_notification_disable_title = 2131034113;
    public static final int foreground_notification_enable_body = 2131034114;
    public static final int foreground_notification_enable_title = 2131034115;
}
