package com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * A class which is the head of a {@link LayoutFilter} tree.
 * It can be resolved from the default shared preferences.
 */
public class PreferenceLayoutFilter extends LayoutFilter {

    /**
     * Creates a new head filter with the given default id.
     *
     * @param defaultLayout The default id
     */
    public PreferenceLayoutFilter(int defaultLayout) {
        // The head node has no key or value; matches() is never called on it because resolve()
        // only tests children.
        super(null, null, defaultLayout);
    }

    /**
     * Resolves a layout id from the tree with the current preferences.
     *
     * @param context The context
     * @return The resulting layout id
     */
    public Integer resolveFromPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Every key is put, even when the preference is absent, so unset preferences map to null
        // and match no filter.
        Map<FilterKey, String> filterValues = new EnumMap<>(FilterKey.class);
        for (FilterKey key : FilterKey.values()) {
            String value = sharedPreferences.getString(key.preferenceKey, null);
            filterValues.put(key, value);
        }

        // Falls back to defaultLayout when no child branch yields a non-zero id.
        return resolve(filterValues);
    }
}
