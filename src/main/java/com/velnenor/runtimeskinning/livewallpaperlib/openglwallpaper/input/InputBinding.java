package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

/**
 * Holds a property type and its input mask.
 */
class InputBinding {

    public final PropertyType type;
    public int mask;

    /**
     * Constructor for Inputbinding.
     * @param type the property type.
     */
    public InputBinding(PropertyType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof InputBinding) {
            // Identity compare is enough because PropertyType is compared by reference here.
            return type == ((InputBinding) other).type;
        }
        return false;
    }

}
