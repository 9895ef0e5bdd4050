package com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter;

/**
 * A key used by the {@link LayoutFilter} when filtering a layout id.
 */
public enum FilterKey {

    /**
     * Declaration order matters: the parser indexes values() with the integer filterOn attribute,
     * so reordering or inserting constants changes which key each XML filter uses.
     */
    THEME_FLAVOR("themeFlavor"),
    APP_GROUP("appGroup"),
    APP_ID("appId"),
    APP_LAF_VERSION("appLafVersion"),
    STATE("state");

    /**
     * The preference key of this filter value.
     */
    public final String preferenceKey;

    /**
     * Creates a new key.
     * @param preferenceKey The preference key
     */
    FilterKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }
}
