package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * The Open GL surface on the wallpaper's SurfaceHolder, drawn by its engine.
 */
public class WallpaperSurface {

    private final GLWallpaperEngine engine;

    private final SurfaceHolder holder;

    final HolderSurfaceView view;

    public WallpaperSurface(GLWallpaperEngine engine, SurfaceHolder holder,
            GLSurfaceView.EGLContextFactory eglContextFactory) {
        this.engine = engine;
        this.holder = holder;
        view = new HolderSurfaceView();
        view.setEGLContextFactory(eglContextFactory);
        // Keeps the context across pauses, so objects in the shared group need not be built again.
        view.setPreserveEGLContextOnPause(true);
        // The same configuration as the overlay, so that their contexts can share.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.setRenderer(engine);
        // Goes through setRenderMode, so the engine's resolveRenderMode applies from the start.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void requestRender() {
        view.requestRender();
    }

    /**
     * Sets the mode that the engine resolves from the one asked for.
     */
    public void setRenderMode(int mode) {
        view.setRenderMode(engine.resolveRenderMode(mode));
    }

    public int getWidth() {
        // Read from the holder on every call, so the result follows the current surface frame.
        return holder.getSurfaceFrame().width();
    }

    public int getHeight() {
        return holder.getSurfaceFrame().height();
    }

    /**
     * Ends the Open GL thread.
     */
    public void release() {
        // Called directly because this view is never attached to a window, so the platform never
        // calls it.
        view.onDetachedFromWindow();
    }

    /**
     * A GLSurfaceView on the wallpaper's holder rather than a window's. The holder is read
     * during the view's constructor, after the enclosing surface has set it.
     */
    class HolderSurfaceView extends GLSurfaceView {

        HolderSurfaceView() {
            // The enclosing surface assigned engine before building this view, so engine.context
            // is already set here.
            super(engine.context);
        }

        @Override
        public SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Overridden so that the enclosing surface may call it to end the Open GL thread.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }
}
