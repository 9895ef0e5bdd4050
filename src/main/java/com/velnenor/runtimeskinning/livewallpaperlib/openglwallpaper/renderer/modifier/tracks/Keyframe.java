package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Point;

/**
 * Represents a time frame in an animation.
 * 
 */
public class Keyframe extends Point {
    /**
     * The next keyframe in the time-line.
     */
    public Keyframe next;

    /**
     * The track that owns that key frame.
     */
    final Track owner;

    /**
     * Creates a new keyframe
     * 
     * @param owner The track that owns that key frame.
     * @param p The point that defines the key frame.
     */
    public Keyframe(Track owner, Point p) {
        // Only the argument and value are taken from the point. The next link always starts as
        // null.
        super(p.argument, p.value);
        this.owner = owner;
    }
}
