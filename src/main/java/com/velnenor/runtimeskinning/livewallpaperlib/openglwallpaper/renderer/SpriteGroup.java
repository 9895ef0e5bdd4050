package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;

import java.util.List;

/**
 * The sprites of one frame, in image order.
 */
public class SpriteGroup {

    private final List<Sprite> children;

    private final float targetHeight;

    private final float offsetX;

    /**
     * @param targetHeight the frame height in pixels, one world unit
     * @param offsetX      how far the frame reaches past the surface's width, in world units
     */
    public SpriteGroup(List<Sprite> children, float targetHeight, float offsetX) {
        // The list is kept as passed, not copied, so later changes to it show here.
        this.children = children;
        this.targetHeight = targetHeight;
        this.offsetX = offsetX;
    }

    public List<Sprite> getChildren() {
        return children;
    }

    public float getTargetHeight() {
        return targetHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * A frame fills the surface's height, so relative values are parts of the surface.
     */
    public float getScale() {
        // Always 1 here, whatever targetHeight is.
        return 1f;
    }
}
