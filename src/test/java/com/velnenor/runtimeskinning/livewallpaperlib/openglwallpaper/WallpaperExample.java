/*
 * Runs the wallpaper through a scripted session under Robolectric and prints what both renderers
 * show after each step. `Platform.start` and `load` bring the engine up, and `frames(n)` advances
 * rendering between events. The events are touches, wallpaper offsets, sticky and plain
 * broadcasts, a gravity sensor event and a preference change, and `until` polls until a condition
 * holds. After each step `show` prints the background and foreground layers, the foreground
 * engine's state, its overlay and render mode, and any notification. `print` pairs each sprite
 * with the image at the same index in the definition's frames.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Frame;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Image;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.GlWallpaperRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.Layer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, run by the README's command: the wallpaper as the platform runs it, printing what
 * it shows after each step. Positions are in pixels of the 1080 x 1920 surface.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {

    /**
     * Set at the start of `run`, before the first `show`, and read by `show` afterwards.
     */
    private Platform platform;

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Grants the overlay permission through the shadow before the platform starts.
        ShadowSettings.setCanDrawOverlays(true);
        // The gravity sensor is added to the shadow manager so that listeners can register for it,
        // and so `sendSensorEventToListeners` below reaches them.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gravity);

        platform = Platform.start();
        platform.load();
        show("started, surface 1080 x 1920, visible");

        // The arguments are the x and y offsets, the x and y steps, and the pixel offsets: a full
        // offset of 1 with a step of 0.5.
        platform.engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
        platform.frames(5);
        show("wallpaper offset 1 (the sky scrolls left)");

        // The touch is in surface pixels, near the right edge of the 1080-wide surface; only the
        // DOWN is sent before the frames run, so the touch is held.
        platform.touch(MotionEvent.ACTION_DOWN, 1000, 300);
        platform.frames(20);
        show("screen held at the right edge (the cloud is pushed right, the lamp rests)");
        platform.touch(MotionEvent.ACTION_UP, 1000, 300);
        platform.frames(5);

        platform.touch(MotionEvent.ACTION_DOWN, 900, 1200);
        platform.frames(5);
        show("the balloon (id 7) held (it wobbles)");
        platform.touch(MotionEvent.ACTION_UP, 900, 1200);
        platform.frames(16);
        show("the balloon let go, 250 ms later (it pulses)");

        // A sticky broadcast stays available to receivers that register later; it carries only the
        // level, with no scale extra.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{-4.91f, 4.91f, 0}).build());
        platform.frames(5);
        show("battery at 80 %, the device tilted (the balloon moves, the battery bar shows)");

        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is marked locked before SCREEN_OFF is sent, so anything that queries it
        // while handling the broadcast sees it locked.
        shadowOf(keyguard).setKeyguardLocked(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        platform.frames(5);
        show("locked (the sun rests, the scene draws on the wallpaper surface)");
        shadowOf(keyguard).setKeyguardLocked(false);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        platform.frames(5);
        show("unlocked");

        // `setPackage` limits the broadcast to this app's receivers.
        context.sendBroadcast(new Intent(ForegroundEngine.ACTION_ENABLE_FOREGROUND)
                .setPackage(context.getPackageName()));
        platform.frames(5);
        show("the notification's Always button pressed");

        // `commit` writes synchronously, so the change is stored before `until` starts polling.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("themeFlavor", "dark").commit();
        // Waits for the background layer to report it is active before counting the fade's frames.
        platform.until(() -> Platform.layer(platform.gl.renderer).isActive());
        platform.frames(12);
        show("themeFlavor set to dark: the night scene loaded, the day scene fading out for 200 ms");
        platform.load();
        show("the night scene applied");
    }

    private void show(String step) {
        System.out.println("== " + step);
        print("background", platform.gl.renderer);
        ForegroundEngine engine = (ForegroundEngine) platform.gl;
        print("foreground", engine.wallpaperRenderer);
        // Render mode 1 is GLSurfaceView's continuous mode; any other value is printed as on
        // demand.
        System.out.println("foreground state " + engine.foregroundState + ", overlay "
                + (engine.foregroundView == null ? "none" : engine.rendering ? "resting" : "drawing")
                + ", wallpaper surface " + (engine.surface.view.getRenderMode() == 1 ? "continuous"
                : "on demand"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted under id 9 is checked, and a line is printed only while one
        // is posted.
        Notification notification = shadowOf(notifications).getNotification(9);
        if (notification != null) {
            System.out.println("notification: " + shadowOf(notification).getContentTitle() + " / "
                    + shadowOf(notification).getContentText());
        }
    }

    /**
     * Prints "loading" while either the layer or the definition is still null, so `show` can run
     * before a scene exists.
     */
    private static void print(String name, GlWallpaperRenderer renderer) {
        Layer layer = Platform.layer(renderer);
        Wallpaper definition = Platform.definition(renderer);
        if (layer == null || definition == null) {
            System.out.println(name + ": loading");
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        System.out.println(name + ": " + context.getResources().getResourceEntryName(layer.getId()));
        // The images of all frames are flattened in order, and sprite i is matched with image i.
        // The sprite list must follow the same order, and a sprite past the end of the image list
        // would throw.
        List<Image> images = new ArrayList<>();
        for (Frame frame : definition.getFrames()) {
            images.addAll(frame.getImages());
        }
        List<Sprite> sprites = Platform.sprites(layer);
        for (int i = 0; i < sprites.size(); i++) {
            Sprite sprite = sprites.get(i);
            int[] resources = images.get(i).getResourceIds();
            String texture = context.getResources().getResourceEntryName(resources[0]);
            // With several textures, the SRC channel's keyframe names the current texture and its
            // weight, plus a second texture and its weight while a cross-fade is under way.
            if (resources.length > 1) {
                Keyframe src = (Keyframe) sprite.getState(Channel.SRC).compute();
                texture = context.getResources().getResourceEntryName(resources[src.source])
                        + " " + src.weight + (src.nextSource == null ? "" : " + "
                        + context.getResources().getResourceEntryName(resources[src.nextSource])
                        + " " + src.nextWeight);
            }
            // X and Y are multiplied by 1920, the surface height in pixels, so a value of 0.5
            // prints as 960.0.
            System.out.printf("  %-22s x %6.1f  y %6.1f  scale %.2f  rotation %.2f  alpha %.2f%n",
                    texture, 1920 * (Float) sprite.getState(Channel.X).compute(),
                    1920 * (Float) sprite.getState(Channel.Y).compute(),
                    sprite.getState(Channel.SCALE).compute(), sprite.getState(Channel.ROTATION).compute(),
                    sprite.getState(Channel.ALPHA).compute());
        }
    }
}
