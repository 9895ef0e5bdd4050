/*
 * Checks that `InputManager` drops types added before `start`, that either touch-location type
 * starts one shared input writing both coordinates, and that `updateMask` removes inputs outside
 * the mask while the store keeps the last values written.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import static org.junit.Assert.assertEquals;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.TouchEvent;

import org.junit.Test;

public class InputManagerTest {

    /**
     * `onChanged` is left empty so writes only record values in the store.
     */
    private final PropertyStore store = new PropertyStore() {
        @Override
        protected void onChanged() {
        }
    };

    @Test
    public void pairedTypesShareOneInputThatFollowsTheMask() {
        InputManager inputs = new InputManager(null);
        // Types added while stopped are dropped.
        inputs.addType(PropertyType.TOUCH_LOCATION_X);
        inputs.setTouchLocation(new TouchEvent(0, 0.2f, 0.7f));
        inputs.start();
        inputs.writeTo(store);
        // Nothing has written Y yet, so it reads 0.5, not the 0.7 of the touch set before `start`.
        assertEquals(0.5f, store.getFloat(PropertyType.TOUCH_LOCATION_Y), 0f);

        // TOUCH_LOCATION_X starts the input of its pair, which writes both.
        inputs.addType(PropertyType.TOUCH_LOCATION_X);
        inputs.writeTo(store);
        assertEquals(0.2f, store.getFloat(PropertyType.TOUCH_LOCATION_X), 0f);
        assertEquals(0.7f, store.getFloat(PropertyType.TOUCH_LOCATION_Y), 0f);
        // A mask holding only Y keeps the pair's input, which still receives the later touch.
        inputs.updateMask(PropertyType.TOUCH_LOCATION_Y.getMask());
        inputs.setTouchLocation(new TouchEvent(0, 0.3f, 0.4f));
        inputs.writeTo(store);
        assertEquals(0.4f, store.getFloat(PropertyType.TOUCH_LOCATION_Y), 0f);

        // Out of the mask, the input is gone.
        inputs.updateMask(PropertyType.WALLPAPER_OFFSET.getMask());
        inputs.setTouchLocation(new TouchEvent(0, 0.9f, 0.9f));
        inputs.setOffset(0.25f);
        inputs.writeTo(store);
        // Y keeps 0.4 because no running input writes it, while the offset input writes 0.25.
        assertEquals(0.4f, store.getFloat(PropertyType.TOUCH_LOCATION_Y), 0f);
        assertEquals(0.25f, store.getFloat(PropertyType.WALLPAPER_OFFSET), 0f);
    }
}
