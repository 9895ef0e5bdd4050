package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.content.Context;

/**
 * Decodes one texture on the loader thread.
 */
public abstract class TextureTask {

    protected final Context context;

    /**
     * Open GL texture id to upload into.
     */
    protected final int id;

    protected final int resourceId;

    /**
     * createTexture should give its Texture this id and resId, or TextureCache.uploadLoaded skips
     * it.
     */
    protected TextureTask(final Context context, int textureId, int resId) {
        this.context = context;
        this.id = textureId;
        this.resourceId = resId;
    }

    /**
     * @return The decoded texture.
     */
    public abstract Texture createTexture();
}
