package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Task for simply loading a texture from a resource id.
 */
public class ResourceTextureTask extends TextureTask {

    /**
     * Constructor.
     *
     * @param context Context to fetch loader from.
     * @param textureId Open GL texture id to use.
     * @param resId Resource id to load.
     */
    public ResourceTextureTask(final Context context, int textureId,
                               int resId) {
        super(context, textureId, resId);
    }

    @Override
    public Texture createTexture() {
        // Decodes at full size with the resource's default density handling, and the texture
        // carries no explicit dimensions, so its size comes from the bitmap itself.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return new Texture(id, resourceId, null, bitmap, true);
    }

}
