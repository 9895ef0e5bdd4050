package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-applies the ENABLED foreground when the screen turns on or off, so that it runs only while
 * the screen is on.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    final ForegroundEngine engine;

    ScreenStateReceiver(ForegroundEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen on and screen off lead to the same call; the intent is not passed on.
        engine.applyForegroundState();
    }
}
