/*
 * Turns gravity sensor readings into two tilt values centred on 0.5, remapping the axes for the
 * display rotation read at start. The sensor callback updates the tilt fields and writeTo copies
 * whatever they hold, so both values stay 0.5 until the first event arrives.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

/**
 * Writes tilt sensor values TILT_X and TILT_Y.
 */
public class TiltInput extends Input implements SensorEventListener {

    private final Context context;

    private int rotation;

    private float tiltX = 0.5f;
    private float tiltY = 0.5f;

    /**
     * Constructor for TiltInput.
     * @param context The context.
     */
    public TiltInput(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void start() {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        // Rotation is sampled only at start, so a later screen rotation takes effect only after
        // the next start.
        rotation = windowManager.getDefaultDisplay().getRotation();

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // Without a gravity sensor, super.start is skipped, so active stays false and stop does
        // not try to unregister.
        if (sensor == null) {
            Compat.logInfo("Unable to use tilt sensor. Cannot find gravity sensor.");
        } else {
            // Prevents a second registration when start is called on an input that is already
            // active.
            if (!active) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
            super.start();
        }
    }

    @Override
    public void stop() {
        if (active) {
            sensorManager.unregisterListener(this);
        }
        super.stop();
    }

    @Override
    public void writeTo(PropertyStore valueStore) {
        valueStore.setValue(PropertyType.TILT_X, tiltX);
        valueStore.setValue(PropertyType.TILT_Y, tiltY);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float xOut;
        float yOut;

        // Swaps and negates the raw axes so x and y follow the screen's current orientation rather
        // than the device's natural one.
        switch (rotation) {
        case Surface.ROTATION_90:
            xOut = event.values[1];
            yOut = event.values[0];
            break;
        case Surface.ROTATION_180:
            xOut = event.values[0];
            yOut = -event.values[1];
            break;
        case Surface.ROTATION_270:
            xOut = -event.values[1];
            yOut = -event.values[0];
            break;
        default:
            xOut = -event.values[0];
            yOut = event.values[1];
            break;
        }

        // Scales each axis into a range around 0.5: 0 gives 0.5, 9.82 gives 1.0 and -9.82 gives
        // 0.0; larger readings fall outside 0 to 1.
        tiltX = 0.5f + (xOut / 19.64f);
        tiltY = 0.5f + (yOut / 19.64f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not used.
    }
}
