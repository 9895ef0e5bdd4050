package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.GlWallpaperRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.Layer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.SpriteGroup;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.FloatAccumulator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the platform's part for the example and the tests: binds the service, attaches its
 * engine, hands it a surface, touches and offsets, and plays the Open GL threads, which never
 * draw under Robolectric.
 */
public class Platform {

    public final ServiceController<MainServiceDecorator> controller;

    public final MainService.WallpaperEngine engine;

    public final GLWallpaperEngine gl;

    /**
     * The overlay renderer is given its surface size once, before its first frame.
     */
    private boolean foregroundSized = false;

    /**
     * Starts the wallpaper on a 1080 x 1920 surface, behind the shared-library check.
     */
    public static Platform start() {
        return start(false);
    }

    /**
     * Creates the surface before sizing it, the order in which GLSurfaceView calls a renderer;
     * null GL objects are passed because nothing draws here.
     */
    public static Platform start(boolean preview) {
        Platform platform = new Platform(preview, 1080, 1920);
        platform.engine.onVisibilityChanged(true);
        platform.gl.onSurfaceCreated(null, null);
        platform.gl.onSurfaceChanged(null, 1080, 1920);
        return platform;
    }

    /**
     * The wrapper is set before onCreate so that the engine's preview flag holds from its first
     * callback.
     */
    Platform(boolean preview, int width, int height) {
        controller = Robolectric.buildService(MainServiceDecorator.class);
        engine = (MainService.WallpaperEngine) controller.get().onCreateEngine();
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", engineWrapper(preview));
        SurfaceHolder holder = engine.getSurfaceHolder();
        ((Rect) ReflectionHelpers.getField(holder, "mSurfaceFrame")).set(0, 0, width, height);
        engine.onCreate(holder);
        gl = engine.glEngine;
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, width, height);
    }

    /**
     * The platform's record of an attached engine; only its preview flag is read.
     */
    private static Object engineWrapper(boolean preview) {
        try {
            // allocateInstance builds the wrapper without running a constructor, so only
            // mIsPreview is set on it.
            Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName(
                    "android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
            ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
            return wrapper;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays frames: the wallpaper surface draws, then the overlay while it is the one drawing,
     * then the main looper runs a display frame.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            gl.onDrawFrame(null);
            // The overlay draws only while its view exists and the foreground engine is not
            // rendering itself.
            if (gl instanceof ForegroundEngine && ((ForegroundEngine) gl).foregroundView != null
                    && !((ForegroundEngine) gl).rendering) {
                GlWallpaperRenderer overlay = ((ForegroundEngine) gl).wallpaperRenderer;
                if (!foregroundSized) {
                    overlay.onSurfaceChanged(null, 1080, 1920);
                    foregroundSized = true;
                }
                overlay.onDrawFrame(null);
            }
            // Each frame moves the looper clock 16 ms; for example, 16 frames make 256 ms.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Plays frames until the condition holds, waiting for the texture thread.
     */
    public void until(BooleanSupplier condition) {
        // The limit is 20 s of wall time, because the texture thread runs on the real clock, not
        // on the looper's.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            frames(1);
            try {
                // Gives the texture thread time between frames.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Plays frames until the renderer shows a layer with no scene loading.
     */
    public Layer load(GlWallpaperRenderer renderer) {
        // Both must hold: a layer shown and no scene loader left running.
        until(() -> layer(renderer) != null
                && ReflectionHelpers.getField(renderer, "sceneLoader") == null);
        return layer(renderer);
    }

    public Layer load() {
        return load(gl.renderer);
    }

    public static Layer layer(GlWallpaperRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "layer");
    }

    public static Wallpaper definition(GlWallpaperRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "definition");
    }

    public static List<Sprite> sprites(Layer layer) {
        List<Sprite> sprites = new ArrayList<>();
        for (SpriteGroup group : layer.getSprites()) {
            sprites.addAll(group.getChildren());
        }
        return sprites;
    }

    /**
     * The total of a float channel of the background's sprite at the given index.
     */
    public float value(int sprite, Channel channel) {
        // The index counts sprites across all groups in order; a channel whose state is not a
        // FloatAccumulator throws.
        return ((FloatAccumulator) sprites(layer(gl.renderer)).get(sprite).getState(channel)).total();
    }

    /**
     * A touch at surface pixels, as the platform hands it to the engine.
     */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state; the event goes back to its
        // pool after use.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }
}
