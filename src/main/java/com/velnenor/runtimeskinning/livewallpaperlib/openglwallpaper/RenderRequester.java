/*
 * A render target given to the renderer. It sends each render request to whichever surface
 * currently draws, chosen by the engine's rendering flag, and records the renderer's
 * continuous-rendering wish in foregroundRenderMode.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.opengl.GLSurfaceView;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.RenderTarget;

class RenderRequester implements RenderTarget {

    final ForegroundEngine engine;

    RenderRequester(ForegroundEngine engine) {
        this.engine = engine;
    }

    @Override
    public void requestRender() {
        if (engine.rendering) {
            WallpaperSurface surface = engine.surface;
            if (surface != null) {
                surface.requestRender();
            }
        } else {
            // rendering is set false only in showForeground and pauseRendering, where the overlay
            // exists, and hideForeground sets it back to true before clearing the view.
            engine.foregroundView.requestRender();
        }
    }

    @Override
    public void setContinuousRenderingEnabled(boolean enabled) {
        engine.foregroundRenderMode = enabled ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        if (engine.rendering) {
            WallpaperSurface surface = engine.surface;
            if (surface != null) {
                // The wallpaper surface resolves its mode through resolveRenderMode, which reads
                // foregroundRenderMode.
                surface.setRenderMode(engine.requestedRenderMode);
            }
        } else {
            // The overlay takes the mode directly, without going through resolveRenderMode.
            engine.foregroundView.setRenderMode(engine.foregroundRenderMode);
        }
    }
}
