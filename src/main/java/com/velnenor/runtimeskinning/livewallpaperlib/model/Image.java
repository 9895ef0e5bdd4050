/*
 * Holds one parsed image: an identifier, the resource ids it draws from, a position, scale,
 * rotation, alpha and an ordered list of modifiers. Everything is fixed at construction except the
 * modifier list, which only grows through addModifier.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;

import java.util.ArrayList;
import java.util.List;

public class Image {

    private final int imageId;
    private final float[] position;
    private final float scale;
    private final float rotation;
    private final float alpha;
    private final List<Modifier> modifiers = new ArrayList<>();
    /**
     * Holds one drawable id, or each id of a resource array.
     */
    private final int[] resourceIds;

    public Image(int imageId, int[] resourceIds, float x, float y, float
            scale, float rotation, float alpha) {
        this.imageId = imageId;
        this.resourceIds = resourceIds;
        this.position = new float[]{x, y};
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
    }

    public void addModifier(Modifier modifier) {
        this.modifiers.add(modifier);
    }

    public int getImageId() {
        return imageId;
    }

    public int[] getResourceIds() {
        return resourceIds;
    }

    /**
     * Divides x by width and then multiplies by width/height, so x ends up as x/height, while y
     * becomes y/height; with width 1080 and height 1920, position (540, 960) gives (0.28125, 0.5).
     */
    public float[] getScaledPosition(float width, float height) {
        return new float[]{(this.position[0] / width) * (width / height),
                this.position[1] / height};
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns a fresh copy of each modifier in the order they were added, so that each copy can be
     * validated, and so scaled, once.
     */
    public List<Modifier> getModifiers() {
        List<Modifier> vals = new ArrayList<>(this.modifiers.size());

        for (Modifier modifier : this.modifiers) {
            vals.add(modifier.copy());
        }

        return vals;
    }
}
