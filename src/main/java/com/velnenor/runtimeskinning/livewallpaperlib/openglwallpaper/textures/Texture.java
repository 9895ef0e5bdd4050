package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.graphics.Bitmap;

/**
 * A decoded bitmap waiting to be uploaded into its Open GL texture.
 */
public class Texture {

    /**
     * Open GL texture id from TextureCache.queue; uploads are matched against it.
     */
    final int id;

    final int resourceId;

    /**
     * Size to draw at, in pixels; the bitmap's own size when none is given.
     */
    final float[] size;

    final Bitmap bitmap;

    /**
     * @param fullQuality true for the full-quality bitmap, false for the scaled-down preview;
     *                    both upload into the same Open GL texture
     */
    public Texture(int id, int resourceId, float[] size, Bitmap bitmap, boolean fullQuality) {
        this.id = id;
        this.resourceId = resourceId;
        // When no size is given the bitmap must be non-null. The array is made here, so it is
        // never a caller's.
        this.size = size != null ? size : new float[]{bitmap.getWidth(), bitmap.getHeight()};
        this.bitmap = bitmap;
    }
}
