/*
 * A GLSurfaceView in the overlay window that draws the engine's shared renderer.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;

class ForegroundGLView extends GLSurfaceView {

    final ForegroundEngine engine;

    public ForegroundGLView(ForegroundEngine engine, Context context,
            EGLContextFactory eglContextFactory) {
        super(context);
        this.engine = engine;

        // These EGL settings must come before setRenderer. The context is kept across pause where
        // possible.
        setEGLContextClientVersion(2);
        setEGLContextFactory(eglContextFactory);
        setPreserveEGLContextOnPause(true);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // RGBA with 8-bit alpha suits the transparent overlay window.
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(engine.wallpaperRenderer);
        // setRenderMode is valid only after setRenderer.
        setRenderMode(engine.foregroundRenderMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility follows resume and pause, so a paused overlay is hidden.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisibility(View.GONE);
    }
}
