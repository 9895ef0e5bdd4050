package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates Open GL ES 2 contexts that share their objects with one another, so the textures of
 * the foreground renderer serve both the wallpaper surface and the overlay.
 */
public class WallpaperEglContextFactory implements GLSurfaceView.EGLContextFactory {

    /**
     * The EGL attribute key for the client API version. The value that follows it, 2, asks for an
     * ES 2 context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * The context that new ones share with, null while there is none.
     */
    private EGLContext shared = null;

    private int count = 0;

    /**
     * Synchronized because each surface's GL thread creates and destroys its context on its own
     * thread.
     */
    @Override
    public synchronized EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        EGLContext context = egl.eglCreateContext(display, config,
                shared != null ? shared : EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        // The first context becomes the one later contexts share with. It stays in use even after
        // that context is destroyed, as long as count is above zero.
        if (shared == null) {
            shared = context;
        }
        count++;
        return context;
    }

    @Override
    public synchronized void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
        // The share group lives while any of its contexts does.
        if (--count == 0) {
            shared = null;
        }
    }
}
