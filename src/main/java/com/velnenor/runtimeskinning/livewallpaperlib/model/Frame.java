/*
 * Models one wallpaper frame as a fixed width and height plus a list of images that only grows;
 * WallpaperParser fills it through addImage, and getImages hands back that same list rather than a
 * copy.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

import java.util.ArrayList;
import java.util.List;

public class Frame {

    private final float width;
    private final float height;
    private final List<Image> images = new ArrayList<>();

    public Frame(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void addImage(Image image) {
        this.images.add(image);
    }

    public List<Image> getImages() {
        return this.images;
    }
}
