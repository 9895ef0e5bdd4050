package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Class to extract battery level from Intent Extra.
 */
class BatteryReceiver extends BroadcastReceiver {

    final BatteryInput owner;

    /**
     * Constructor for BatteryReceiver.
     * @param owner Batteryinput
     */
    BatteryReceiver(BatteryInput owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int levelRaw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The raw level is read as a percentage, so 75 becomes 0.75; a missing extra gives 0.
        owner.level = levelRaw / 100.0f;
    }
}
