/*
 * Tests the foreground engine that draws the scene in an overlay window above other apps. Given
 * overlay permission and a non-preview engine, it adds one ForegroundGLView window and posts a
 * notification whose three buttons, sent as broadcasts, switch between DISABLED, ENABLED_IN_HOME
 * and ENABLED, store the choice as an int preference and repost it. The rendering flag decides
 * which surface draws: Platform.frames draws the overlay renderer only while it is false, and
 * locking sets it so the wallpaper surface draws instead.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.runtimeskinning.livewallpaperlib.DrawableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.ViewIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.FloatAccumulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The foreground scene over other apps, and its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The default shared preferences, where foregroundEnabledState is stored and read back at each
     * start.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void overlayDrawsUnlockedAndHandsDrawingToTheWallpaperSurfaceWhenLocked() {
        ShadowSettings.setCanDrawOverlays(true);
        ForegroundEngine engine = start();
        // With no stored state the engine starts in ENABLED_IN_HOME and adds its overlay.
        assertEquals(ForegroundState.ENABLED_IN_HOME, engine.foregroundState);
        assertEquals(1, overlays());
        // From Oreo on, a window over other apps must be an application overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) engine.foregroundView.getLayoutParams()).type);
        // Unlocked, rendering is false and the overlay draws; locked, the wallpaper surface takes
        // over until the user is present again.
        assertFalse(engine.rendering);
        lock(true);
        assertTrue(engine.rendering);
        lock(false);
        assertFalse(engine.rendering);
    }

    @Test
    public void enabledForegroundFollowsTheScreenWhileTheWallpaperIsHidden() {
        ShadowSettings.setCanDrawOverlays(true);
        // 1 is the value stored for ENABLED, as the enable button writes below.
        preferences.edit().putInt("foregroundEnabledState", 1).commit();
        Platform platform = Platform.start();
        ForegroundEngine engine = (ForegroundEngine) platform.gl;
        // The overlay has its own renderer, and load waits on it rather than on the wallpaper's.
        platform.load(engine.wallpaperRenderer);
        lock(true);
        platform.engine.onVisibilityChanged(false);
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The power manager is set non-interactive together with the screen-off broadcast so the
        // two agree; the same pairing is used on the way back.
        shadowOf(power).setIsInteractive(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The leaf is sprite 0 of the overlay's layer; its Y total stays put while the screen is
        // off and moves once it is on again.
        float leaf = leafY(platform);
        platform.frames(10);
        assertEquals(leaf, leafY(platform), 0f);
        shadowOf(power).setIsInteractive(true);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        platform.frames(10);
        assertNotEquals(leaf, leafY(platform));
    }

    @Test
    public void previewOrNoPermissionLeavesTheForegroundOff() {
        // Without overlay permission, the default here, no window is added; a preview engine stays
        // off even with permission and posts no notification.
        ForegroundEngine engine = start();
        assertEquals(ForegroundState.DISABLED, engine.foregroundState);
        assertEquals(0, overlays());
        ShadowSettings.setCanDrawOverlays(true);
        engine = (ForegroundEngine) Platform.start(true).gl;
        assertEquals(ForegroundState.DISABLED, engine.foregroundState);
        assertEquals(0, overlays());
        assertNull(notification());
    }

    @Test
    public void storedStateOutOfRangeFallsBackToEnabledInHome() {
        ShadowSettings.setCanDrawOverlays(true);
        preferences.edit().putInt("foregroundEnabledState", 3).commit();
        assertEquals(ForegroundState.ENABLED_IN_HOME, start().foregroundState);
        preferences.edit().putInt("foregroundEnabledState", -1).commit();
        assertEquals(ForegroundState.ENABLED_IN_HOME, start().foregroundState);
        preferences.edit().putInt("foregroundEnabledState", 0).commit();
        // 0 is kept and gives DISABLED, while 3 and -1 give the default.
        assertEquals(ForegroundState.DISABLED, start().foregroundState);
    }

    @Test
    public void notificationButtonsSwitchStoreAndRepostTheState() {
        ShadowSettings.setCanDrawOverlays(true);
        ForegroundEngine engine = start();
        // The first start posts the notification with the home button selected.
        assertNotification("Foreground scene", DrawableIds.home_selected,
                ViewIds.notification_foreground_enable_home);

        press(ForegroundEngine.ACTION_ENABLE_FOREGROUND);
        assertEquals(ForegroundState.ENABLED, engine.foregroundState);
        assertEquals(1, preferences.getInt("foregroundEnabledState", -1));
        assertNotification("Foreground scene always on", DrawableIds.enable_selected,
                ViewIds.notification_foreground_enable);

        press(ForegroundEngine.ACTION_DISABLE_FOREGROUND);
        assertEquals(0, preferences.getInt("foregroundEnabledState", -1));
        // Disabling removes the overlay window as well as storing 0.
        assertEquals(0, overlays());
        assertNotification("Foreground scene", DrawableIds.disable_selected,
                ViewIds.notification_foreground_disable);

        // Dismissed, the notification's buttons are no longer heard.
        press(ForegroundEngine.ACTION_DISMISS_NOTIFICATION);
        press(ForegroundEngine.ACTION_ENABLE_FOREGROUND);
        // The engine's state still reads DISABLED, so the enable press after the dismissal had no
        // effect.
        assertEquals(ForegroundState.DISABLED, engine.foregroundState);

        // It is posted on the first start only.
        notificationManager().cancelAll();
        start();
        assertNull(notification());
    }

    private ForegroundEngine start() {
        return (ForegroundEngine) Platform.start().gl;
    }

    private void lock(boolean locked) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard flag is set before the broadcast so the engine sees the new lock state when
        // its receiver runs; locking goes out as screen off, unlocking as user present.
        shadowOf(keyguard).setKeyguardLocked(locked);
        broadcast(new Intent(locked ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_USER_PRESENT));
    }

    private void press(String action) {
        // setPackage limits the action to receivers in this app's package.
        broadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper runs the queued receivers before the test reads any state.
        ShadowLooper.idleMainLooper();
    }

    private int overlays() {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int count = 0;
        // Counts only ForegroundGLView windows among all views the shadow window manager holds.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            count += view instanceof ForegroundGLView ? 1 : 0;
        }
        return count;
    }

    private static float leafY(Platform platform) {
        ForegroundEngine engine = (ForegroundEngine) platform.gl;
        // Reads from the overlay's renderer, not the wallpaper's.
        return ((FloatAccumulator) Platform.sprites(Platform.layer(engine.wallpaperRenderer)).get(0)
                .getState(Channel.Y)).total();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // The notification is looked up under id 9; the result is null when none was posted.
        return shadowOf(notificationManager()).getNotification(9);
    }

    /**
     * The posted notification has the title, and the selected icon on the given button only.
     */
    private void assertNotification(String title, int selected, int button) {
        Notification notification = notification();
        assertEquals(title, shadowOf(notification).getContentTitle());
        // Shown from Oreo on only in a channel; from S on, its intents state their mutability.
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.deleteIntent).isImmutable());
        // The expanded view is inflated so its title and button images can be read.
        View views = notification.bigContentView.apply(context, null);
        assertEquals(title, ((TextView) views.findViewById(ViewIds.notification_foreground_title))
                .getText().toString());
        for (int id : new int[]{ViewIds.notification_foreground_disable,
                ViewIds.notification_foreground_enable_home, ViewIds.notification_foreground_enable}) {
            // getCreatedFromResId gives the drawable resource the image came from; each button
            // must show the selected drawable exactly when it is the given button.
            int drawable = shadowOf(((ImageView) views.findViewById(id)).getDrawable()).getCreatedFromResId();
            assertEquals(id == button, drawable == selected);
        }
    }
}
