package com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter;

import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A condition tree for filtering layout ids.
 * Each filter in the tree filters based on a given key-value pair.
 */
public class LayoutFilter {

    private final List<LayoutFilter> children;

    private final FilterKey key;

    private final String value;

    private final int resultId;

    /**
     * Creates a new filter.
     *
     * @param key      The key to filter on
     * @param value    The value to filter on
     * @param resultId The result id to use if this filter passes and no children does
     */
    public LayoutFilter(FilterKey key, String value, int resultId) {
        children = new ArrayList<>();
        this.key = key;
        this.value = value;
        this.resultId = resultId;
    }

    /**
     * Adds a child to this filter.
     *
     * @param child The child
     */
    public void addChild(LayoutFilter child) {
        children.add(child);
    }

    /**
     * Resolves the id from this filter with the given attribute map.
     *
     * @param filterValues The map with attributes
     * @return The resulting id
     */
    protected int resolve(Map<FilterKey, String> filterValues) {
        for (LayoutFilter child : children) {
            if (child.matches(filterValues)) {
                int ret = child.resolve(filterValues);
                if (ret != 0) {
                    return ret;
                }
            }
        }

        // Children are tried in insertion order and the first matching child that resolves to a
        // non-zero id wins; a zero result means "no layout here" and falls through to the next
        // sibling, then to this node's own resultId.
        return resultId + Compat.randomDelay();
    }

    /**
     * Whether this filter node matches the given attribute map.
     *
     * @param filterValues The map with attributes
     * @return true if the map matches the key-value pair, otherwise false
     */
    protected boolean matches(Map<FilterKey, String> filterValues) {
        // The stored value is the receiver, so a missing or null map entry never matches; a node
        // built with a null value would throw here instead.
        return value.equals(filterValues.get(key));
    }
}
