package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

/**
 * Class that writes Wallpaper Offset Inputs.
 */
public class OffsetInput extends Input {

    /**
     * Starts at 0.5, the middle, until a real offset is given.
     */
    private float offset = 0.5f;

    /**
     * Sets the Offset value.
     * @param offset The offset of the wallpaper
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void writeTo(PropertyStore valueStore) {
        valueStore.setValue(PropertyType.WALLPAPER_OFFSET, offset);
    }
}
