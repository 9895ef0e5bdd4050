package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

/**
 * The surface that draws a renderer's frames.
 */
public interface RenderTarget {

    /**
     * Asks for one more frame.
     */
    void requestRender();

    /**
     * Switches between drawing every frame and drawing on request.
     *
     * @param enabled true to draw continuously
     */
    void setContinuousRenderingEnabled(boolean enabled);
}
