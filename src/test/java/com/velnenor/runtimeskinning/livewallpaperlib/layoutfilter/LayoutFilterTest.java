/*
 * Checks how layout filters choose a scene resource id, first through the shipped selector XML
 * read by LayoutParser against stored preferences, then through a hand-built tree resolved against
 * a map of filter values. The second test pins the order of resolution: children are tried in the
 * order they were added, the first matching one wins, a matching branch that yields 0 passes on to
 * its next sibling, and the head's own id comes back when no child yields one.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velnenor.runtimeskinning.livewallpaperlib.WallpaperLayoutIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LayoutFilterTest {

    @Test
    public void shippedSelectorPicksTheDefaultThenTheFilteredScene() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceLayoutFilter filter =
                LayoutParser.parse(context, WallpaperLayoutIds.wallpaper_selector_background);
        // With no themeFlavor stored the selector gives scene_day, "light" gives it too, and
        // "dark" switches it to scene_night.
        assertEquals("scene_day", name(context, filter.resolveFromPreferences(context)));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("themeFlavor", "light").commit();
        assertEquals("scene_day", name(context, filter.resolveFromPreferences(context)));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("themeFlavor", "dark").commit();
        assertEquals("scene_night", name(context, filter.resolveFromPreferences(context)));
    }

    @Test
    public void firstMatchingChildWinsAndZeroFallsThrough() {
        PreferenceLayoutFilter head = new PreferenceLayoutFilter(100);
        // A matching branch that resolves to 0 gives way to its next sibling.
        LayoutFilter empty = new LayoutFilter(FilterKey.THEME_FLAVOR, "dark", 0);
        empty.addChild(new LayoutFilter(FilterKey.APP_ID, "other", 400));
        head.addChild(empty);
        head.addChild(new LayoutFilter(FilterKey.APP_ID, "other", 500));
        LayoutFilter dark = new LayoutFilter(FilterKey.THEME_FLAVOR, "dark", 200);
        dark.addChild(new LayoutFilter(FilterKey.APP_ID, "app", 300));
        head.addChild(dark);
        head.addChild(new LayoutFilter(FilterKey.THEME_FLAVOR, "dark", 250));

        Map<FilterKey, String> values = new EnumMap<>(FilterKey.class);
        // Traced: with an empty map no child matches, so 100; with dark alone the 0 branch falls
        // through and the 200 branch wins before the 250 one; app adds its 300 child; other lets
        // the first branch yield 400, ahead of the 500 sibling.
        assertEquals(100, head.resolve(values));
        values.put(FilterKey.THEME_FLAVOR, "dark");
        assertEquals(200, head.resolve(values));
        values.put(FilterKey.APP_ID, "app");
        assertEquals(300, head.resolve(values));
        values.put(FilterKey.APP_ID, "other");
        assertEquals(400, head.resolve(values));
    }

    private static String name(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }
}
