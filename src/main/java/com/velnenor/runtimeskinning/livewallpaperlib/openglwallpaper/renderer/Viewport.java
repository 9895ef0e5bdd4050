package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import android.graphics.RectF;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.ModifierRegistry;

/**
 * The surface size and the wallpaper offset. The world is measured in frame heights with y down:
 * the surface shows x from 0 to its aspect ratio and y from 0 to 1.
 */
public class Viewport {

    private final ModifierRegistry registry;

    private final RenderTarget target;

    /**
     * Width and height in pixels, guarded by this. getSize hands them out only as copies.
     */
    private final int[] size = new int[2];

    /**
     * The wallpaper offset, 0.5 until the platform gives one.
     */
    private float offset = 0.5f;

    public Viewport(ModifierRegistry registry, RenderTarget target) {
        this.registry = registry;
        this.target = target;
    }

    /**
     * @return true when the size changed
     */
    public synchronized boolean setSize(int width, int height) {
        // An unchanged size returns false, so callers can skip rebuilding against the same bounds.
        if (size[0] == width && size[1] == height) {
            return false;
        }
        size[0] = width;
        size[1] = height;
        return true;
    }

    public synchronized int[] getSize() {
        return new int[]{size[0], size[1]};
    }

    /**
     * Hands the wallpaper offset to the WALLPAPER_OFFSET input and asks for a frame.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        registry.setOffset(offset);
        target.requestRender();
    }

    public float getOffset() {
        return offset;
    }

    /**
     * The view matrix points y down, so the frustum's top and bottom are the negated world top
     * and bottom.
     */
    public synchronized RectF getBounds() {
        // Example: 1080×1920 gives right 0.5625 and bottom −1. This needs a size, because a height
        // of 0 makes the division give Infinity or NaN.
        return new RectF(0, 0, (float) size[0] / size[1], -1);
    }

    /**
     * @return the point as parts of the surface, or null before the surface has a size
     */
    public synchronized float[] toNormalized(float x, float y) {
        // Guards the divisions below; a touch before the surface has a size hits nothing.
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        // Example: (540, 960) on 1080×1920 gives (0.5, 0.5).
        return new float[]{x / size[0], y / size[1]};
    }
}
