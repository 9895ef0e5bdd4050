package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween;

/**
 * Holds data for a Keyframe.
 */
public class Keyframe {
    /**
     * The source is boxed, so it may be null; the two-argument updates copy it unchanged.
     */
    public final Integer source;
    public final Integer nextSource;
    public final float weight;
    public final float nextWeight;

    /**
     * Constructor for Keyframe.
     * @param source The index of the source.
     * @param nextSource The index of the source blended in. Optional.
     * @param weight The weight of the source.
     * @param nextWeight The weight of the source blended in.
     */
    public Keyframe(Integer source, Integer nextSource, float weight, float nextWeight) {
        super();
        this.source = source;
        this.nextSource = nextSource;
        // The weights are kept as given; the two-argument updates in KeyframeTween always force
        // weight to 1.
        this.weight = weight;
        this.nextWeight = nextWeight;
    }

}
