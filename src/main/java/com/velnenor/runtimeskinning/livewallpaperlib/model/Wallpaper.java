/*
 * Collects one parsed wallpaper: its layout id, a transition-out duration, its frames and a loaded
 * flag. collectResourceIds must run after every frame has been added, because it builds the set
 * that getResourceIds returns. Before that call the set is empty.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Wallpaper {
    private final int layoutId;
    private int transitionOutDuration;
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Starts as the immutable empty set, so getResourceIds never returns null before collection.
     */
    private Set<Integer> resourceIdSet = Collections.emptySet();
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
     * Ids repeated across images and frames merge into one entry, so two images that share an id
     * add it only once.
     */
    public void collectResourceIds() {
        Set<Integer> res = new HashSet<>();

        for (Frame frame : this.frames) {
            for (Image image : frame.getImages()) {
                int[] resourceIds = image.getResourceIds();

                for (int id : resourceIds) {
                    res.add(id);
                }
            }
        }

        this.resourceIdSet = res;
    }

    public Set<Integer> getResourceIds() {
        return this.resourceIdSet;
    }

    public List<Frame> getFrames() {
        return this.frames;
    }
}
