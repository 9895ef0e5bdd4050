package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Holds data for a Keyframe.
 */
public class Keyframe {
    /**
     * The channel is boxed, so it may be null; the two-argument updates copy it unchanged.
     */
    public final Integer channel;
    public final Integer target;
    public final float scale;
    public final float offset;

    /**
     * Constructor for Keyframe.
     * @param channel The Channel.
     * @param target the target id. Optional.
     * @param scale The scale (multiplied with the value).
     * @param offset The offset (added to the value).
     */
    public Keyframe(Integer channel, Integer target, float scale, float offset) {
        super();
        this.channel = channel;
        this.target = target;
        // Scale and offset are kept as given; the two-argument updates in KeyframeTween always
        // force scale to 1.
        this.scale = scale;
        this.offset = offset;
    }

}
