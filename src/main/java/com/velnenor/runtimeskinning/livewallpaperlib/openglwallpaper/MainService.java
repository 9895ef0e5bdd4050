/*
 * The service gives every platform engine a WallpaperEngine that picks, once in onCreate, a
 * ForegroundEngine or a plain GLWallpaperEngine from a boolean resource and then forwards surface,
 * visibility, offset, touch and preference callbacks to it. All surfaces, and the
 * ForegroundEngine, are built with the one service-wide EGL context factory. Live engines sit in a
 * shared list so that a configuration change can reload each of them. An engine joins that list
 * after its glEngine is set and leaves it before the glEngine is destroyed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.ForegroundSceneIds;
import com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter.FilterKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.TouchPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wallpaper service. Each platform engine runs a {@link GLWallpaperEngine}, or a
 * {@link ForegroundEngine} when the package has a foreground scene.
 */
public class MainService extends WallpaperService {

    /**
     * One factory for every surface, so that all contexts share their objects.
     */
    private final WallpaperEglContextFactory eglContextFactory = new WallpaperEglContextFactory();

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so engines added or removed in onCreate or
     * onDestroy cannot break the loop in onConfigurationChanged.
     */
    private final List<WallpaperEngine> engines = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Compat.checkSystemSharedLibrary(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (WallpaperEngine engine : engines) {
            // The overlay exists only while a surface is attached.
            engine.glEngine.reload(engine.glEngine.surface != null);
        }
    }

    /**
     * Hands the platform's callbacks to the program's engine.
     */
    class WallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        GLWallpaperEngine glEngine;

        /**
         * The gesture under way.
         */
        private TouchPoint touchPoint;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            // Only the foreground variant gets the shared factory, so that its own contexts join
            // the same share group as the wallpaper surfaces.
            if (getResources().getBoolean(ForegroundSceneIds.has_foreground_scene)) {
                glEngine = new ForegroundEngine(MainService.this, isPreview(), eglContextFactory);
            } else {
                glEngine = new GLWallpaperEngine(MainService.this, isPreview());
            }
            PreferenceManager.getDefaultSharedPreferences(MainService.this)
                    .registerOnSharedPreferenceChangeListener(this);
            // Added only after glEngine is assigned, so onConfigurationChanged never reads a null
            // glEngine from the list.
            engines.add(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new WallpaperSurface is made for each platform surface; attachSurface then applies
            // the engine's current render mode and rechecks the keyguard.
            glEngine.attachSurface(new WallpaperSurface(glEngine, holder, eglContextFactory));
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Detaching first makes requestRender and setContinuousRenderingEnabled see no surface
            // before release ends its Open GL thread; null means nothing was attached.
            WallpaperSurface surface = glEngine.detachSurface();
            if (surface != null) {
                surface.release();
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                glEngine.resume();
            } else {
                glEngine.pause(false);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Only the horizontal offset reaches the engine; the vertical, step and pixel values
            // are ignored.
            glEngine.setOffset(xOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN, or the very first event, starts a fresh TouchPoint; later MOVE and
            // UP events change that same object, so the spriteId found on the way down is still
            // there when the up arrives.
            if (touchPoint == null || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchPoint = new TouchPoint();
            }
            touchPoint.touchX = event.getX();
            touchPoint.touchY = event.getY();
            touchPoint.action = event.getActionMasked();
            glEngine.onTouch(touchPoint);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Only keys that belong to a FilterKey update the scene, and the early return runs
            // updateScene once per change.
            for (FilterKey filterKey : FilterKey.values()) {
                if (filterKey.preferenceKey.equals(key)) {
                    glEngine.updateScene();
                    return;
                }
            }
        }

        @Override
        public void onDestroy() {
            // Leaving the list and the preference listeners before destroy stops later
            // configuration or preference callbacks from reaching a destroyed engine.
            engines.remove(this);
            PreferenceManager.getDefaultSharedPreferences(MainService.this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            glEngine.destroy();
            super.onDestroy();
        }
    }
}
