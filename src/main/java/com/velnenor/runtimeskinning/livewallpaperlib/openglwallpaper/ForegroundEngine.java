/*
 * Runs a live wallpaper whose scene can also be drawn in a full-screen overlay window above other
 * apps. One GlWallpaperRenderer serves both the wallpaper surface and a ForegroundGLView, and the
 * rendering flag picks which of them drives it; the surface callbacks, RenderRequester and
 * resolveRenderMode all read that flag. ForegroundState is loaded from default preferences,
 * changed through notification buttons by ForegroundActionReceiver, and decides whether the
 * overlay exists and whether it keeps running while the wallpaper is hidden. Lock changes hand
 * drawing to the wallpaper surface while locked and to the overlay while unlocked.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.velnenor.runtimeskinning.livewallpaperlib.DrawableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.LayoutIds;
import com.velnenor.runtimeskinning.livewallpaperlib.StringIds;
import com.velnenor.runtimeskinning.livewallpaperlib.ViewIds;
import com.velnenor.runtimeskinning.livewallpaperlib.WallpaperLayoutIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.GlWallpaperRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.TouchPoint;

public class ForegroundEngine extends GLWallpaperEngine {

    /**
     * Broadcast actions sent from the foreground notification.
     */
    static final String ACTION_DISABLE_FOREGROUND = "actionDisableForeground";
    static final String ACTION_ENABLE_FOREGROUND = "actionEnableForeground";
    static final String ACTION_ENABLE_HOME_FOREGROUND = "actionEnableHomeForeground";
    /**
     * Sent as the notification's delete intent; unlike the other three actions it changes no
     * state.
     */
    static final String ACTION_DISMISS_NOTIFICATION = "actionDismissNotification";

    /**
     * The channel of the foreground notification.
     */
    static final String NOTIFICATION_CHANNEL = "foreground";

    /**
     * The foreground GL view.
     */
    ForegroundGLView foregroundView;

    /**
     * The render mode for the wallpaper.
     */
    int requestedRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    /**
     * The render mode for the foreground.
     */
    int foregroundRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    /**
     * Whether the wallpaper surface, not the foreground view, renders the scene.
     */
    boolean rendering = true;

    /**
     * Whether the wallpaper is currently visible.
     */
    private boolean visible = false;

    /**
     * The wallpaper renderer.
     */
    final GlWallpaperRenderer wallpaperRenderer;

    /**
     * The window manager of the context.
     */
    private final WindowManager windowManager;

    /**
     * The EGL context factory for the foreground view.
     */
    protected final WallpaperEglContextFactory eglContextFactory;

    /**
     * The current foreground state.
     */
    ForegroundState foregroundState;

    /**
     * The broadcast receiver for the foreground notification.
     */
    ForegroundActionReceiver foregroundReceiver;

    /**
     * The broadcast receiver for the screen.
     */
    private ScreenStateReceiver screenReceiver;

    /**
     * Creates a new engine with the given context and EGL context factory.
     *
     * @param context     The context
     * @param isPreview   Whether this is a preview
     * @param eglContextFactory The EGL context factory for the foreground view
     */
    public ForegroundEngine(Context context, boolean isPreview,
            WallpaperEglContextFactory eglContextFactory) {
        super(context, isPreview);
        // Drawing through a RenderRequester lets the renderer's requests reach either the
        // wallpaper surface or the overlay, depending on rendering.
        wallpaperRenderer = new ForegroundRenderer(this, context, new RenderRequester(this),
                WallpaperLayoutIds.wallpaper_selector_foreground);
        // Seeds the renderer with the lock state the superclass already holds.
        wallpaperRenderer.setDeviceLocked(deviceLocked);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.eglContextFactory = eglContextFactory;

        // Below Marshmallow there is no runtime overlay permission, so it counts as granted.
        boolean overlayPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context);

        // Previews and apps without overlay permission get neither an overlay nor the notification
        // receiver, so foregroundReceiver stays null.
        if (isPreview || !overlayPermission) {
            foregroundState = ForegroundState.DISABLED;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int ordinal = prefs.getInt("foregroundEnabledState", ForegroundState.ENABLED_IN_HOME.ordinal());
            // An out-of-range saved ordinal, for example -1, falls back to ENABLED_IN_HOME, the
            // same default used when nothing is saved.
            foregroundState = ForegroundState.values()[ordinal < 0 || ordinal >= ForegroundState.values().length
                    ? ForegroundState.ENABLED_IN_HOME.ordinal() : ordinal];

            foregroundReceiver = new ForegroundActionReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DISABLE_FOREGROUND);
            filter.addAction(ACTION_ENABLE_FOREGROUND);
            filter.addAction(ACTION_ENABLE_HOME_FOREGROUND);
            filter.addAction(ACTION_DISMISS_NOTIFICATION);
            // From Tiramisu the receiver is registered as not exported; createActionIntent also
            // limits the broadcasts to this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(foregroundReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(foregroundReceiver, filter);
            }

            // Posted automatically only the first time; after that it is reposted by the receiver
            // when a button changes the state.
            if (!prefs.getBoolean("hasShownNotification", false)) {
                // Show notification about foreground image.
                showNotification();
                prefs.edit().putBoolean("hasShownNotification", true).commit();
            }
        }
    }

    @Override
    public void attachSurface(WallpaperSurface surface) {
        super.attachSurface(surface);
        // Applies the state once a surface exists, creating or removing the overlay and setting
        // the surface's render mode.
        applyForegroundState();
    }

    @Override
    public WallpaperSurface detachSurface() {
        // Removing the overlay first sets rendering back to true before the surface goes away.
        hideForeground();
        return super.detachSurface();
    }

    @Override
    public synchronized void reload(boolean firstTime) {
        // On the first reload of a non-disabled engine, the overlay window is resized to the
        // current real display size.
        if ((foregroundState != ForegroundState.DISABLED ) && firstTime) {
            windowManager.updateViewLayout(foregroundView, createLayoutParams());
        }
        wallpaperRenderer.reload();
        super.reload(firstTime);
    }

    @Override
    public synchronized void resume() {
        super.resume();
        visible = true;
        // In ENABLED state, wallpaper resume and pause leave the renderer and overlay alone, so
        // the overlay runs independently of wallpaper visibility.
        if (foregroundState != ForegroundState.ENABLED) {
            wallpaperRenderer.resume();
            // When the overlay is the one drawing, it is resumed together with the renderer.
            if (!rendering) {
                foregroundView.onResume();
            }
        }
    }

    @Override
    public synchronized void pause(boolean visible) {
        super.pause(visible);
        this.visible = false;
        if (foregroundState != ForegroundState.ENABLED) {
            // Mirrors resume in reverse: the overlay pauses before the renderer.
            if (!rendering) {
                foregroundView.onPause();
            }
            wallpaperRenderer.pause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check below skips a receiver that was never registered or was already removed
        // by a notification dismissal.
        unregisterScreenReceiver();
        hideForeground();
        wallpaperRenderer.destroy();

        if (foregroundReceiver != null) {
            context.unregisterReceiver(foregroundReceiver);
            foregroundReceiver = null;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id, 9, that showNotification posts under.
        notificationManager.cancel(9);
    }

    @Override
    public void updateScene() {
        // Like onTouch and setOffset, this passes the event to the renderer before the superclass.
        wallpaperRenderer.updateScene();
        super.updateScene();
    }

    @Override
    public void onTouch(TouchPoint touchPoint) {
        wallpaperRenderer.onSpriteTouch(touchPoint);
        super.onTouch(touchPoint);
    }

    @Override
    public void setOffset(float scrollProgress) {
        wallpaperRenderer.setOffset(scrollProgress);
        super.setOffset(scrollProgress);
    }

    @Override
    public void onSurfaceCreated() {
        // The overlay's GL thread calls the shared renderer itself, so wallpaper-surface callbacks
        // are forwarded only while that surface is the one drawing.
        if (rendering) {
            wallpaperRenderer.onSurfaceCreated(null, null);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (rendering) {
            wallpaperRenderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public void onDrawFrame() {
        if (rendering) {
            wallpaperRenderer.drawFrame(false);
        }
    }

    @Override
    public int resolveRenderMode(int mode) {
        requestedRenderMode = mode;
        // Continuous if the caller asks for it, or if the wallpaper surface draws and the renderer
        // wants it. For example, rendering false, foreground continuous and requested WHEN_DIRTY
        // gives WHEN_DIRTY, because the overlay then runs continuously itself.
        return rendering && foregroundRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
                || requestedRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ?
                GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    }

    @Override
    protected void dispatchTouch(TouchPoint touchPoint) {
        wallpaperRenderer.dispatchSpriteTouch(touchPoint);
        super.dispatchTouch(touchPoint);
    }

    @Override
    protected synchronized void onLockStateChanged(boolean locked) {
        wallpaperRenderer.setDeviceLocked(locked);
        super.onLockStateChanged(locked);

        // Locked: the wallpaper surface draws. Unlocked: the overlay draws above apps.
        if (locked) {
            resumeRendering();
        } else {
            pauseRendering();
        }
        // Asks for a frame so the surface now in charge shows the scene.
        surface.requestRender();
    }

    private void resumeRendering() {
        // Nothing to switch when the overlay is disabled or the wallpaper surface already draws.
        if (foregroundState == ForegroundState.DISABLED || rendering) {
            return;
        }
        rendering = true;
        // The overlay drops to on-demand drawing while the wallpaper surface draws.
        foregroundView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        WallpaperSurface surface = this.surface;
        if (surface != null) {
            // Re-applied so that resolveRenderMode, now seeing rendering true, can choose
            // continuous for the renderer's wish.
            surface.setRenderMode(requestedRenderMode);
        }
    }

    private void pauseRendering() {
        if (foregroundState == ForegroundState.DISABLED || !rendering) {
            return;
        }
        rendering = false;
        // The overlay takes the renderer's wished mode and draws one frame at once.
        foregroundView.setRenderMode(foregroundRenderMode);
        foregroundView.requestRender();

        WallpaperSurface surface = this.surface;
        if (surface != null) {
            // Re-applied so the wallpaper surface is continuous only if it asked for that itself.
            surface.setRenderMode(requestedRenderMode);
        }
    }

    /**
     * Only ENABLED listens for screen-on and screen-off broadcasts; DISABLED removes the overlay,
     * and both enabled states show it.
     */
    final synchronized void applyForegroundState() {
        switch (foregroundState) {
            case DISABLED:
                unregisterScreenReceiver();
                hideForeground();
                break;
            case ENABLED:
                showForeground();
                registerScreenReceiver();
                break;
            case ENABLED_IN_HOME:
                unregisterScreenReceiver();
                showForeground();
                break;
        }

        // Re-applying the mode while visible lets resolveRenderMode see any change to rendering
        // made above.
        if (visible) {
            WallpaperSurface surface = this.surface;
            if (surface != null) {
                surface.setRenderMode(requestedRenderMode);
            }
        }
    }

    /**
     * Add foreground view.
     */
    private void showForeground() {
        // The overlay is created and added once, and stays until hideForeground removes it.
        if (foregroundView == null) {
            foregroundView = new ForegroundGLView(this, context, eglContextFactory);
            windowManager.addView(foregroundView, createLayoutParams());
        }

        // Locked: the wallpaper surface draws, and the renderer runs while the wallpaper is
        // visible or, in ENABLED state, while the screen is on; the overlay is still resumed.
        if (deviceLocked) {
            rendering = true;
            if (visible || foregroundState == ForegroundState.ENABLED && isScreenOn()) {
                wallpaperRenderer.resume();
            } else {
                wallpaperRenderer.pause();
            }
            foregroundView.onResume();
        } else {
            // Unlocked: the overlay draws. ENABLED keeps it and the renderer running even when the
            // wallpaper is hidden; ENABLED_IN_HOME runs them only while visible.
            rendering = false;
            if (foregroundState == ForegroundState.ENABLED || visible) {
                foregroundView.onResume();
                wallpaperRenderer.resume();
            } else {
                foregroundView.onPause();
                wallpaperRenderer.pause();
            }
        }
    }

    /**
     * Remove the foreground view if present.
     */
    private void hideForeground() {
        if (foregroundView != null) {
            // Drawing goes back to the wallpaper surface before the view is cleared, so
            // RenderRequester no longer routes to it.
            rendering = true;
            windowManager.removeView(foregroundView);
            foregroundView.onPause();
            foregroundView = null;
            // Without the overlay, a hidden wallpaper leaves nothing for the renderer to draw.
            if (!visible) {
                wallpaperRenderer.pause();
            }
        }
    }

    private void registerScreenReceiver() {
        // The null checks make registering and unregistering repeatable without double
        // registration.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, filter);
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    final void showNotification() {
        int disableImage = DrawableIds.disable_default;
        int enableHomeImage = DrawableIds.home_default;
        int enableAlwaysImage = DrawableIds.enable_default;
        int titleId;
        int descriptionId;

        // Example: ENABLED_IN_HOME selects the home image and the enable title and body; ENABLED
        // selects the enable image and the disable texts.
        if (foregroundState == ForegroundState.ENABLED) {
            titleId = StringIds.foreground_notification_disable_title;
            descriptionId = StringIds.foreground_notification_disable_body;
            enableAlwaysImage = DrawableIds.enable_selected;
        } else {
            if (foregroundState == ForegroundState.DISABLED) {
                disableImage = DrawableIds.disable_selected;
            } else {
                enableHomeImage = DrawableIds.home_selected;
            }
            titleId = StringIds.foreground_notification_enable_title;
            descriptionId = StringIds.foreground_notification_enable_body;
        }

        // All four share request code 0 but differ in action, so they stay distinct
        // PendingIntents. From S on they must state their mutability; nothing fills them in.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent disabledIntent =
                PendingIntent.getBroadcast(context, 0, createActionIntent(ACTION_DISABLE_FOREGROUND), flags);
        PendingIntent enabledIntent =
                PendingIntent.getBroadcast(context, 0, createActionIntent(ACTION_ENABLE_FOREGROUND), flags);
        PendingIntent enabledHomeIntent =
                PendingIntent.getBroadcast(context, 0, createActionIntent(ACTION_ENABLE_HOME_FOREGROUND), flags);
        PendingIntent dismissIntent =
                PendingIntent.getBroadcast(context, 0, createActionIntent(ACTION_DISMISS_NOTIFICATION), flags);

        // Expanded layout with three image buttons, each bound to its action's broadcast.
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.notification_foreground);
        views.setTextViewText(ViewIds.notification_foreground_title, context.getString(titleId));
        views.setTextViewText(ViewIds.notification_foreground_body, context.getString(descriptionId));
        views.setImageViewResource(ViewIds.notification_foreground_disable, disableImage);
        views.setImageViewResource(ViewIds.notification_foreground_enable_home, enableHomeImage);
        views.setImageViewResource(ViewIds.notification_foreground_enable, enableAlwaysImage);
        views.setOnClickPendingIntent(ViewIds.notification_foreground_disable, disabledIntent);
        views.setOnClickPendingIntent(ViewIds.notification_foreground_enable, enabledIntent);
        views.setOnClickPendingIntent(ViewIds.notification_foreground_enable_home, enabledHomeIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, a notification is shown only in a channel.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL,
                            context.getString(StringIds.foreground_notification_enable_title),
                            NotificationManager.IMPORTANCE_MIN));
            builder.setChannelId(NOTIFICATION_CHANNEL);
        }
        Notification notification = builder
                .setSmallIcon(DrawableIds.ic_style_white_24dp)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(descriptionId))
                .setPriority(Notification.PRIORITY_MIN)
                .setDeleteIntent(dismissIntent)
                .setAutoCancel(false)
                .build();
        // The three-button layout is used as the expanded view of the built notification.
        notification.bigContentView = views;

        // Posting under id 9 again replaces the earlier notification; destroy cancels the same id.
        notificationManager.notify(9, notification);
    }

    private Intent createActionIntent(String action) {
        Intent intent = new Intent(action);
        // Naming the package keeps the broadcast within this app.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Creates a new LayoutParams instance with selected constants.
     *
     * @return New layout params
     */
    private WindowManager.LayoutParams createLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);

        // Full real display size, including system bars; the overlay neither takes touches nor
        // focus, so input still reaches the app below. From Oreo on, windows over other apps
        // must be application overlays.
        return new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive takes over from the older isScreenOn from Lollipop on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                powerManager.isScreenOn() : powerManager.isInteractive();
    }
}
