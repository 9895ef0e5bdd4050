package com.velnenor.runtimeskinning.livewallpaperlib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parsed wallpaper layout; resource ids stay empty until collectResourceIds is called.
 */
public class Wallpaper {
    private final int layoutId;
    private int transitionOutDuration;
    private final List frames = new ArrayList();
    private Set resourceIdSet = Collections.emptySet();
    private boolean loaded = false;

    public Wallpaper(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setTransitionOutDuration(int transitionOutDuration) {
        this.transitionOutDuration = transitionOutDuration;
    }

    public int getTransitionOutDuration() {
        return this.transitionOutDuration;
    }

    public void addFrame(Frame frame) {
        this.frames.add(frame);
    }

    /**
     * Gathers the distinct resource ids of all images in all frames; call after all frames are
     * added.
     */
    public void collectResourceIds() {
        Set res = new HashSet();

        for (Object frame : this.frames) {
            Frame f = (Frame)frame;

            for (Object image : f.getImages()) {
                Image img = (Image)image;
                int[] resourceIds = img.getResourceIds();

                for (int id : resourceIds) {
                    res.add(id);
                }
            }
        }

        this.resourceIdSet = res;
    }

    /**
     * Returns an empty immutable set before collectResourceIds runs.
     */
    public Set getResourceIds() {
        return this.resourceIdSet;
    }

    public List getFrames() {
        return this.frames;
    }
}
