/*
 * Runs the whole background wallpaper through Platform: each test starts the service on a 1080 x
 * 1920 surface, waits with load() until the texture thread has finished the scene, plays 16 ms
 * frames and reads the total of a sprite's float channel by its index in the layer. Between frames
 * it feeds offsets, touches, sensor values, broadcasts and preference changes, then checks
 * placement, scrolling, time and clock driven modifiers, touch triggers, the scene switch with its
 * transitions, and the render mode.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.Layer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.MultiTextureSprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The background scene, from the start. Sprites of scene_day: 0 sky, 1 sun, 2 balloon,
 * 3 lamp, 4 battery, 5 cloud; world units are frame heights (640dp), the surface 0.5625 wide.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSceneTest {

    /**
     * Width over height of the portrait surface; as world units are frame heights, a fraction of
     * the surface's width is that fraction times this value.
     */
    private static final float ASPECT = 1080f / 1920f;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsAndDrawsTheDefaultSceneOnePlacedSpritePerImage() {
        Platform platform = Platform.start();
        assertTrue(platform.gl instanceof ForegroundEngine);
        Layer layer = platform.load();
        assertEquals("scene_day", name(layer));
        List<Sprite> sprites = Platform.sprites(layer);
        assertEquals(6, sprites.size());
        assertTrue(sprites.get(3) instanceof MultiTextureSprite);
        // Positions in the scene are dp over the 640dp frame height: 300dp becomes 0.46875.
        assertEquals(300 / 640f, platform.value(2, Channel.X), 1e-5);
        assertEquals(400 / 640f, platform.value(2, Channel.Y), 1e-5);
        assertEquals(600 / 640f, platform.value(4, Channel.Y), 1e-5);

        // A new surface size rebuilds the layer against the new bounds: nothing to scroll.
        platform.gl.onSurfaceChanged(null, 1920, 1080);
        platform.frames(1);
        Layer rebuilt = platform.load();
        assertNotSame(layer, rebuilt);
        platform.frames(2);
        assertEquals(0f, platform.value(0, Channel.X), 1e-5);
    }

    @Test
    public void wallpaperOffsetScrollsTheSky() {
        Platform platform = Platform.start();
        platform.load();
        platform.engine.onOffsetsChanged(0f, 0, 0.5f, 0, 0, 0);
        platform.frames(2);
        // Offset 0 puts the sky at 1.125 - 0.5625 = 0.5625 and offset 1 puts it at 0, so a full
        // swipe moves its X down by 0.5625, one surface width.
        assertEquals(1.125f - ASPECT, platform.value(0, Channel.X), 1e-5);
        platform.engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
        platform.frames(2);
        assertEquals(0f, platform.value(0, Channel.X), 1e-5);
    }

    @Test
    public void timeDrivesCountedInfiniteClockAndDayModifiers() {
        Platform platform = Platform.start();
        platform.load();
        // The fade-in (repeat 0, 400 ms) ends at full alpha rather than starting over.
        platform.frames(40);
        assertEquals(1f, platform.value(0, Channel.ALPHA), 1e-5);
        // The lamp's cross-fade (infinite) keeps changing.
        float lampBefore = ((Keyframe) lamp(platform).getState(Channel.SRC).compute()).nextWeight;
        platform.frames(10);
        assertNotEquals(lampBefore, ((Keyframe) lamp(platform).getState(Channel.SRC).compute()).nextWeight);
        // The sun turns once every 6000 ms of the clock, wrapping past a turn.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        platform.frames(1);
        // The expected angle is the fraction of the current turn times about 2π: at an uptime of
        // 7500 ms, 1500 / 6000 = 0.25, or 1.571 radians.
        float turn = (SystemClock.uptimeMillis() % 6000) / 6000f;
        assertEquals(turn * 6.2832f, platform.value(1, Channel.ROTATION), 0.02);
        // The sun's height follows the time of day: 600dp at midnight, 80dp at noon.
        Calendar now = Calendar.getInstance();
        // The wall clock's time of day as a fraction of 86400 s: 06:00 gives 0.25 and so 600 - 520
        // × 0.5 = 340dp, 0.531 of the frame; 18:00 gives 0.75 and the same 340dp on the way back
        // up.
        float day = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND)) / 86400f;
        float y = day < 0.5f ? 600 - 520 * day / 0.5f : 80 + 520 * (day - 0.5f) / 0.5f;
        assertEquals(y / 640, platform.value(1, Channel.Y), 2e-3);
    }

    @Test
    public void animationKeepsMillisecondStepsAfterDaysOfUptime() {
        // Forty days up: as a float, the uptime would change only every 256 ms.
        SystemClock.setCurrentTimeMillis(40L * 24 * 3600 * 1000);
        Platform platform = Platform.start();
        platform.load();
        // A down and an up at 900, 1200 land on the balloon and start its pulse.
        platform.touch(MotionEvent.ACTION_DOWN, 900, 1200);
        platform.touch(MotionEvent.ACTION_UP, 900, 1200);
        // The balloon's pulse grows on every frame of its first 250 ms.
        float scale = 1f;
        // Twelve frames span 192 ms, inside the growing part, and each value must strictly exceed
        // the last, starting from 1; a time frozen in 256 ms steps would repeat a value.
        for (int i = 0; i < 12; i++) {
            platform.frames(1);
            assertTrue(platform.value(2, Channel.SCALE) > scale);
            scale = platform.value(2, Channel.SCALE);
        }
    }

    @Test
    public void tiltAndBatteryMoveTheirSprites() {
        // The gravity sensor is added before start so the engine has one to register with; its
        // events then go to the registered listeners.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gravity);
        Platform platform = Platform.start();
        platform.load();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{-4.91f, 4.91f, 0}).build());
        // The battery level goes out as a sticky broadcast, so it is also held for receivers
        // registered after it was sent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        platform.frames(3);
        // Tilt 0.75 on both axes gives +0.1 of the surface.
        assertEquals(300 / 640f + 0.1f * ASPECT, platform.value(2, Channel.X), 1e-4);
        assertEquals(400 / 640f + 0.1f, platform.value(2, Channel.Y), 1e-4);
        assertEquals(0.2f + 0.8f * 0.8f, platform.value(4, Channel.ALPHA), 1e-4);
    }

    @Test
    public void screenTouchFiresItsTriggersAndFeedsTheTouchLocation() {
        Platform platform = Platform.start();
        platform.load();
        // The touch is at the right edge and a quarter of the way down: 480 / 1920 = 0.25, the
        // factor in the addTemp below.
        platform.touch(MotionEvent.ACTION_DOWN, 1080, 480);
        platform.frames(3);
        float cloudX = platform.value(5, Channel.X);
        Keyframe lamp = (Keyframe) lamp(platform).getState(Channel.SRC).compute();
        platform.frames(3);
        // add: pushed further every frame; addTemp: -0.05 + 0.1 * 0.25 of the surface height.
        assertTrue(platform.value(5, Channel.X) > cloudX + 0.01f);
        assertEquals(220 / 640f - 0.025f, platform.value(5, Channel.Y), 1e-4);
        // The lamp's cross-fade was stopped by the touch down.
        assertEquals(lamp, lamp(platform).getState(Channel.SRC).compute());

        // On release the add keeps the X it has built up but stops growing, the addTemp share is
        // taken off so Y is back at 220dp, and the lamp runs again.
        platform.touch(MotionEvent.ACTION_UP, 1080, 480);
        platform.frames(3);
        cloudX = platform.value(5, Channel.X);
        platform.frames(3);
        assertEquals(cloudX, platform.value(5, Channel.X), 0f);
        assertEquals(220 / 640f, platform.value(5, Channel.Y), 1e-5);
        assertNotEquals(lamp, lamp(platform).getState(Channel.SRC).compute());
    }

    @Test
    public void spriteTouchFiresTheHitSpritesIdOnly() {
        Platform platform = Platform.start();
        platform.load();
        // Beside the balloon (96px either side of 1200): nothing happens to it.
        platform.touch(MotionEvent.ACTION_DOWN, 900, 1400);
        platform.frames(5);
        assertEquals(0f, platform.value(2, Channel.ROTATION), 0f);
        platform.touch(MotionEvent.ACTION_UP, 900, 1400);
        platform.frames(5);
        assertEquals(1f, platform.value(2, Channel.SCALE), 0f);

        // On it: held, it wobbles; let go, the wobble stops and it pulses.
        platform.touch(MotionEvent.ACTION_DOWN, 900, 1200);
        platform.frames(5);
        float wobble = platform.value(2, Channel.ROTATION);
        assertNotEquals(0f, wobble);
        platform.touch(MotionEvent.ACTION_UP, 900, 1200);
        // 16 frames are 256 ms into the pulse, where the scale is near 1.5, while the rotation
        // stays where the wobble left it.
        platform.frames(16);
        assertEquals(wobble, platform.value(2, Channel.ROTATION), 0.05f);
        assertEquals(1.5f, platform.value(2, Channel.SCALE), 0.05f);
        // Two loops of 500 ms, then it rests.
        platform.frames(60);
        assertEquals(1f, platform.value(2, Channel.SCALE), 1e-5);
    }

    @Test
    public void srcArrayCrossFadesItsTwoTextures() {
        Platform platform = Platform.start();
        platform.load();
        // 31 frames are 496 ms into the cross-fade from texture 0 to texture 1.
        platform.frames(31);
        Keyframe src = (Keyframe) lamp(platform).getState(Channel.SRC).compute();
        assertEquals(Integer.valueOf(0), src.source);
        assertEquals(Integer.valueOf(1), src.nextSource);
        assertEquals(1f, src.weight + src.nextWeight, 1e-5);
        assertTrue(src.nextWeight > 0.2f && src.nextWeight < 0.8f);
    }

    @Test
    public void filterPreferenceSwitchesSceneThroughTheTransition() {
        Platform platform = Platform.start();
        Layer day = platform.load();
        platform.frames(30);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("themeFlavor", "dark").commit();
        // The night scene loads, then the day layer gets its out-event and stays 400 ms.
        platform.until(day::isActive);
        platform.frames(12);
        assertEquals(day, Platform.layer(platform.gl.renderer));
        float fading = platform.value(0, Channel.ALPHA);
        assertTrue(fading > 0.2f && fading < 0.8f);
        Layer night = platform.load();
        assertEquals("scene_night", name(night));
        // The night sky gets its in-event and fades in.
        assertTrue(platform.value(0, Channel.ALPHA) < 0.2f);
        platform.frames(30);
        assertEquals(1f, platform.value(0, Channel.ALPHA), 1e-5);
    }

    @Test
    public void renderModeIsContinuousWhileModifiersChangeThenOnDemand() {
        // The night flavor is stored before start so the night scene is the one first loaded.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("themeFlavor", "dark").commit();
        Platform platform = Platform.start();
        platform.load();
        WallpaperSurface surface = platform.gl.surface;
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, surface.view.getRenderMode());
        // After the fade-in and the idle timeout, the night scene waits for requests.
        platform.frames(40);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, surface.view.getRenderMode());
        // A new offset gives the scene something to redraw, so one frame later drawing is
        // continuous again.
        platform.engine.onOffsetsChanged(0.2f, 0, 0.5f, 0, 0, 0);
        platform.frames(1);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, surface.view.getRenderMode());
    }

    private String name(Layer layer) {
        return context.getResources().getResourceEntryName(layer.getId());
    }

    /**
     * The lamp is read from whatever layer the background renderer holds at the call, as that
     * layer can be replaced.
     */
    private static Sprite lamp(Platform platform) {
        return Platform.sprites(Platform.layer(platform.gl.renderer)).get(3);
    }
}
