package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;

import com.velnenor.runtimeskinning.livewallpaperlib.WallpaperLayoutIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.GlWallpaperRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.RenderTarget;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.TouchPoint;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper engine that draws the background scene on the wallpaper surface, followed by the
 * surface hooks that subclasses draw over it with.
 */
public class GLWallpaperEngine implements GLSurfaceView.Renderer, RenderTarget {

    protected final Context context;

    /**
     * The attached wallpaper surface, null while there is none.
     */
    volatile WallpaperSurface surface;

    /**
     * The keyguard state, read at construction and kept while a surface is attached.
     */
    boolean deviceLocked;

    /**
     * The background renderer.
     */
    final GlWallpaperRenderer renderer;

    /**
     * The render mode that the background asks for.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    private final KeyguardManager keyguardManager;

    /**
     * All three broadcasts only cause a fresh keyguard read; the intent's action is never looked
     * at.
     */
    private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLockState();
        }
    };

    /**
     * @param isPreview Whether this is a preview; the background draws the same in both
     */
    public GLWallpaperEngine(Context context, boolean isPreview) {
        this.context = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        deviceLocked = keyguardManager.isKeyguardLocked();
        renderer = new GlWallpaperRenderer(context, this,
                WallpaperLayoutIds.wallpaper_selector_background);
        // The renderer starts from the constructor's reading; later changes reach it only through
        // onLockStateChanged.
        renderer.setDeviceLocked(deviceLocked);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered for the engine's whole life and unregistered in destroy(). Unregistering a
        // receiver that is not registered throws, so destroy() must run only once.
        context.registerReceiver(lockReceiver, filter);
    }

    public void attachSurface(WallpaperSurface surface) {
        this.surface = surface;
        // Applies a mode that setContinuousRenderingEnabled stored while no surface was attached.
        surface.setRenderMode(renderMode);
        // A keyguard change while no surface was attached left deviceLocked stale, so the
        // difference is reported here.
        updateLockState();
    }

    /**
     * @return the surface that was attached, or null
     */
    public WallpaperSurface detachSurface() {
        WallpaperSurface old = surface;
        // Clearing the field first means requestRender and setContinuousRenderingEnabled stop
        // reaching a surface the caller is about to release.
        surface = null;
        return old;
    }

    /**
     * Parses the layouts again and reloads the scene.
     *
     * @param firstTime Whether this is the first reload since the surface was attached
     */
    public synchronized void reload(boolean firstTime) {
        renderer.reload();
        requestRender();
    }

    public synchronized void resume() {
        // The keyguard can change while the wallpaper is hidden, so the lock state is read again
        // before the renderer resumes.
        updateLockState();
        renderer.resume();
    }

    /**
     * @param visible Whether the wallpaper stays visible
     */
    public synchronized void pause(boolean visible) {
        renderer.pause();
    }

    public void destroy() {
        context.unregisterReceiver(lockReceiver);
        renderer.destroy();
    }

    /**
     * Resolves the layout from the preferences again.
     */
    public void updateScene() {
        renderer.updateScene();
        requestRender();
    }

    /**
     * Hit-tests the touch, then fires the sprite events.
     */
    public void onTouch(TouchPoint touchPoint) {
        // The hit test runs before the dispatch, which subclasses can extend through
        // dispatchTouch.
        renderer.onSpriteTouch(touchPoint);
        dispatchTouch(touchPoint);
    }

    protected void dispatchTouch(TouchPoint touchPoint) {
        renderer.dispatchSpriteTouch(touchPoint);
    }

    public void setOffset(float offset) {
        renderer.setOffset(offset);
    }

    /**
     * Called with the new keyguard state when it changes while a surface is attached.
     */
    protected void onLockStateChanged(boolean locked) {
        renderer.setDeviceLocked(locked);
    }

    private void updateLockState() {
        boolean locked = keyguardManager.isKeyguardLocked();
        // Changes seen without a surface are not recorded. The next attachSurface compares against
        // the old value and reports them then.
        if (locked != deviceLocked && surface != null) {
            deviceLocked = locked;
            onLockStateChanged(locked);
        }
    }

    /**
     * @return the render mode for the wallpaper surface when the given one is asked for
     */
    public int resolveRenderMode(int mode) {
        // Returns the mode unchanged here. WallpaperSurface passes every mode it sets through this
        // method, so an override controls the surface's mode.
        return mode;
    }

    /**
     * Runs on the wallpaper surface after the background is set up.
     */
    public void onSurfaceCreated() {
    }

    /**
     * Runs on the wallpaper surface after the background has its size.
     */
    public void onSurfaceChanged(int width, int height) {
    }

    /**
     * Runs on the wallpaper surface after the background has drawn.
     */
    public void onDrawFrame() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The background sets up first, so the subclass hook can rely on it.
        renderer.onSurfaceCreated(gl, config);
        onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The background takes the new size before the subclass hook runs.
        renderer.onSurfaceChanged(gl, width, height);
        onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The background draws first, so whatever the hook draws lands over it.
        renderer.onDrawFrame(gl);
        onDrawFrame();
    }

    @Override
    public void requestRender() {
        // The field is read once into a local because detachSurface can null it from another
        // thread between the check and the call.
        WallpaperSurface surface = this.surface;
        if (surface != null) {
            surface.requestRender();
        }
    }

    @Override
    public void setContinuousRenderingEnabled(boolean enabled) {
        // The mode is stored even without a surface, so attachSurface can apply it later.
        renderMode = enabled ? GLSurfaceView.RENDERMODE_CONTINUOUSLY
                : GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        WallpaperSurface surface = this.surface;
        if (surface != null) {
            surface.setRenderMode(renderMode);
        }
    }
}
