package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks;

/**
 * Represents a time-line that defines a color. Colors are interpolated using keyframes.
 * 
 */
public class ColorTrack extends Track {
    @Override
    Track createEmpty() {
        return create();
    }

    @Override
    public Object getValueAt(float argument) {
        return interpolate(argument);
    }

    /**
     * Interpolates the value of the track at a given time.
     * 
     * @param argument The time that defines the value.
     * @return The corresponding value.
     */
    public com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe interpolate(
            float argument) {
        Keyframe k = head;
        Keyframe prev = null;
        while (k != null) {
            // An exact match returns the stored value itself, with no blending.
            if (k.argument == argument) {
                return (com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe)
                        valueOf(k);
            }
            if (k.argument > argument) {
                com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe value;
                if (prev != null) {
                    value = (com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe)
                            valueOf(prev);
                    com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe nxt =
                            (com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe) valueOf(k);
                    // Colors are only blended when the source references differ. Identical
                    // references return the previous value unchanged.
                    if (value.source != nxt.source) {
                        // Blend the two colors by the position between the keyframes.
                        final float length = k.argument - prev.argument;
                        // The factor runs from 0 at prev to 1 at k. For example, prev at 1, k at 3
                        // and an argument of 2 give 0.5.
                        final float factor = (argument - prev.argument) / length;
                        value = new com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe(
                                value.source, nxt.source, 1 - factor, factor);
                    }
                } else {
                    // An argument before the first keyframe clamps to the first keyframe's value.
                    value = (com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe)
                            valueOf(k);
                }
                return value;
            }
            prev = k;
            k = k.next;
        }

        // Past the end, the last value is returned. An empty track returns null, unlike
        // FloatTrack, which returns 0.
        return prev != null
                ? (com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe) valueOf(prev) : null;
    }

    @Override
    public float computeLength() {
        float length = 0;
        Keyframe k = head;
        while (k != tail) {
            // Each change between neighbouring keyframes counts as 1, whatever the size of the
            // color difference. This uses equals(), while interpolate compares references.
            if (!((com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe) valueOf(k)).source.equals(((com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe) valueOf(k.next)).source)) {
                length += 1;
            }
            k = k.next;
        }
        return length;
    }

    /**
     * Creates a new instance of the color track.
     * 
     * @return a new instance of the color track.
     */
    ColorTrack create() {
        return new ColorTrack();
    }
}
