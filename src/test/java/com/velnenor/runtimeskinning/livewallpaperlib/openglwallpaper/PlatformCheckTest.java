package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.WallpaperLayoutIds;
import com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter.LayoutParser;
import com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter.PreferenceLayoutFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared-library check of MainService.onCreate stays in force. Its flag is static, so this
 * test runs in a JVM of its own (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformCheckTest {

    @Test
    public void onCreateWithoutTheLibraryStopsTheFilterResolving() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceLayoutFilter filter =
                LayoutParser.parse(context, WallpaperLayoutIds.wallpaper_selector_background);
        int layout = context.getResources().getIdentifier("scene_day", "xml", context.getPackageName());
        // Before any service is created, the filter resolves the day scene.
        assertEquals(layout, (int) filter.resolveFromPreferences(context));

        // Creating the service runs onCreate without the shared library in place.
        Robolectric.buildService(MainServiceDecorator.class).create();
        // Each resolve may by chance give the right id; ten in a row do not.
        boolean wrong = false;
        for (int i = 0; i < 10; i++) {
            wrong |= filter.resolveFromPreferences(context) != layout;
        }
        assertTrue(wrong);
    }
}
