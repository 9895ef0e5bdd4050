package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event;

/**
 * Event configuration class that holds the type, an id array and flag.
 */
public class EventConfig {
    public final boolean starts;
    public final EventType type;
    public final int[] ids;

    /**
     * Constructor that sets the event type, start flag and id array.
     * @param type The event type.
     * @param starts If the event starts the modifier, else it finishes it.
     * @param ids The ids array.
     */
    public EventConfig(EventType type, boolean starts, int[] ids) {
        this.starts = starts;
        this.type = type;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // this config even though the field is final.
        this.ids = ids;
    }
}
