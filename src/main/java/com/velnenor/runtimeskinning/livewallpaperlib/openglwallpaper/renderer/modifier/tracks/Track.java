package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Point;

/**
 * Represents a time-line made of keyframes.
 * 
 */
public abstract class Track {
    /**
     * The first keyframe.
     */
    protected Keyframe head;

    /**
     * The last keyframe.
     */
    protected Keyframe tail;

    /**
     * The default value if it is not defined in a given keyframe.
     */
    protected Object defaultValue;

    /**
     * Creates an empty track.
     * 
     * @return A new track instance.
     */
    abstract Track createEmpty();

    /**
     * Computes the resulting value depending on its time position.
     * 
     * @param argument The time position of the value.
     * @return The computed value.
     */
    public abstract Object getValueAt(float argument);

    /**
     * Computes the length of the track from the differences between the values of consecutive
     * keyframes.
     * 
     * @return The length of the track.
     */
    public abstract float computeLength();

    /**
     * Copies the current object.
     * 
     * @return A copy of this object.
     */
    public Track copy() {
        // createEmpty() gives the subclass of the copy, so a FloatTrack copies to a FloatTrack.
        Track empty = createEmpty();
        empty.defaultValue = defaultValue;
        for (Keyframe k = head; k != null; k = k.next) {
            // Each keyframe is re-wrapped in a new Keyframe owned by the copy. The copy gets its
            // own links, while the values themselves are shared.
            empty.addKeyframe(k);
        }
        return empty;
    }

    /**
     * @return True if the track has keyframes, false otherwise.
     */
    public boolean hasKeyframes() {
        return head != null;
    }

    /**
     * Adds a keyframe to the end of the line.
     * 
     * @param k The keyframe to add to the end of the track.
     */
    public void addKeyframe(Point k) {
        Keyframe newKeyframe = new Keyframe(this, k);
        // Head and tail are either both null or both set. Appending is constant-time through the
        // tail.
        if (head == null) {
            head = newKeyframe;
            tail = head;
        } else {
            tail.next = newKeyframe;
            tail = newKeyframe;
        }
    }

    /**
     * Sets the default value. This value will be used as a key value if the key frame does not
     * provide one.
     * 
     * @param value The default value
     */
    public void setDefaultValue(Object value) {
        defaultValue = value;
    }

    /**
     * Retrieves the value of a keyframe.
     * 
     * @param keyframe The keyframe to resolve.
     * @return Returns the value of a keyframe.
     */
    protected Object valueOf(Keyframe keyframe) {
        // A keyframe with a null value falls back to the track default, which may itself be null.
        return keyframe.value != null ? keyframe.value : defaultValue;
    }
}
