/*
 * Ties the property store to a ModifierRegistry: a changed value raises dirtyFlag, and every read
 * ORs the property's bit into dirtyMask, so the updater learns which properties a pass depended
 * on.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

class TrackingPropertyStore extends PropertyStore {

    final ModifierRegistry registry;

    TrackingPropertyStore(ModifierRegistry registry) {
        this.registry = registry;
    }

    @Override
    protected void onChanged() {
        registry.dirtyFlag.set(true);
    }

    @Override
    public float getFloat(PropertyType key) {
        registry.dirtyMask |= key.getMask();
        return super.getFloat(key);
    }

    @Override
    public Number getNumber(PropertyType key) {
        registry.dirtyMask |= key.getMask();
        return super.getNumber(key);
    }
}
