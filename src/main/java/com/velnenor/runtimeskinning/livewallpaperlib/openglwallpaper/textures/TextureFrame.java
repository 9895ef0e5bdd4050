package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

/**
 * A single texture frame with size.
 */
public class TextureFrame {

    /**
     * OpenGL texture id, used to reference this texture.
     */
    public final int textureId;

    /**
     * Size of this texture frame.
     */
    public final float[] size;

    /**
     * Constructor.
     *
     * @param textureId Id of texture.
     * @param size size of frame.
     */
    public TextureFrame(final int textureId, final float[] size) {
        this.textureId = textureId;
        // The array is stored, not copied; later changes show up in the sprites that use it.
        this.size = size;
    }

}
