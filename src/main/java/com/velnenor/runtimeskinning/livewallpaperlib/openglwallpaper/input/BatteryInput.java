/*
 * Exposes the battery level, which a broadcast receiver updates asynchronously in the level field
 * while this input is started; writeTo only copies the last value, which stays 0 until the first
 * broadcast arrives.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

/**
 * Provides current battery level in the range of 0-1.
 */
public class BatteryInput extends Input {

    private final Context context;

    float level = 0.0f;

    private final BroadcastReceiver receiver = new BatteryReceiver(this);

    /**
     * Constructor for Batteryinput.
     * @param context to initialize the input with.
     */
    public BatteryInput(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // Checked before super.start sets active, so calling start again does not register the
        // receiver twice.
        if (!active) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        super.start();
    }

    @Override
    public void stop() {
        // Only unregisters when registered, because unregistering a receiver that is not
        // registered makes the platform throw.
        if (active) {
            context.unregisterReceiver(receiver);
        }
        super.stop();
    }

    @Override
    public void writeTo(PropertyStore valueStore) {
        valueStore.setValue(PropertyType.BATTERY_LEVEL, level);
    }

}
