/*
 * Wraps GlWallpaperRenderer so that both the wallpaper surface and the overlay view can feed it.
 * Surface creation runs only once. A frame drawn before any size was given takes its size from the
 * engine's wallpaper surface.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.GlWallpaperRenderer;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.RenderTarget;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ForegroundRenderer extends GlWallpaperRenderer {

    final ForegroundEngine engine;

    private boolean surfaceCreated = false;

    private boolean surfaceSized = false;

    public ForegroundRenderer(ForegroundEngine engine, Context context,
            RenderTarget renderTarget, int layoutId) {
        super(context, renderTarget, layoutId);
        this.engine = engine;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Both the wallpaper surface and the overlay can report creation; the synchronized flag
        // lets only the first call initialize.
        if (!surfaceCreated) {
            super.onSurfaceCreated(gl, config);
            surfaceCreated = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Covers a size report that comes without an earlier creation callback.
        if (!surfaceCreated) {
            // Surface has not been created yet, create it first.
            onSurfaceCreated(null, null);
        }

        super.onSurfaceChanged(gl, width, height);
        surfaceSized = true;
    }

    @Override
    public void drawFrame(boolean clear) {
        // Example: a first frame with no size uses the wallpaper surface's width and height; with
        // no surface, the frame is skipped and nothing is marked as sized.
        if (!surfaceSized) {
            WallpaperSurface surface = engine.surface;
            if (surface == null) {
                // No surface exists yet.
                return;
            }
            onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        }
        super.drawFrame(clear);
    }
}
