/*
 * Applies the foreground notification's button actions to a ForegroundEngine. The three state
 * actions set the engine's state, apply it, save it and repost the notification; the dismiss
 * action instead unregisters this receiver.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

class ForegroundActionReceiver extends BroadcastReceiver {

    final ForegroundEngine engine;

    ForegroundActionReceiver(ForegroundEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ForegroundEngine.ACTION_DISABLE_FOREGROUND:
                engine.foregroundState = ForegroundState.DISABLED;
                break;
            case ForegroundEngine.ACTION_ENABLE_FOREGROUND:
                engine.foregroundState = ForegroundState.ENABLED;
                break;
            case ForegroundEngine.ACTION_ENABLE_HOME_FOREGROUND:
                engine.foregroundState = ForegroundState.ENABLED_IN_HOME;
                break;
            case ForegroundEngine.ACTION_DISMISS_NOTIFICATION:
                // Clears the engine's field as well, so destroy does not unregister it a second
                // time; the early return skips applying, saving and reposting.
                engine.context.unregisterReceiver(engine.foregroundReceiver);
                engine.foregroundReceiver = null;
                return;
        }

        engine.applyForegroundState();
        // Saved as an ordinal under the key the engine's constructor reads, so reordering
        // ForegroundState changes what saved values mean; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(engine.context).edit()
                .putInt("foregroundEnabledState", engine.foregroundState.ordinal())
                .commit();
        // Reposted so the selected button image matches the new state.
        engine.showNotification();
    }
}
