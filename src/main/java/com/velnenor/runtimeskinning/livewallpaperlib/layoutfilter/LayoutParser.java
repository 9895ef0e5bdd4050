/*
 * Builds a LayoutFilter tree by walking the pull events of a layout XML resource. A Layouts start
 * tag creates the root PreferenceLayoutFilter with its default layout and pushes it on a stack.
 * Each Filter start tag becomes a child of the filter on top of the stack and is then pushed
 * itself, and each Filter end tag pops it, so XML nesting becomes tree nesting. Tags with other
 * names are ignored, and pull-parser or I/O errors are logged rather than thrown.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;

import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser of layout XML resources.
 */
public class LayoutParser {

    /**
     * Parses a given id into a tree of {@link LayoutFilter}s.
     *
     * @param c      The context
     * @param layout The layout id
     * @return A {@link PreferenceLayoutFilter} instance or null if the parsing fails
     */
    public static PreferenceLayoutFilter parse(Context c, int layout) {
        // Stays null unless a Layouts start tag is reached, so a resource without one, or one that
        // fails before it, yields null.
        PreferenceLayoutFilter preferenceFilter = null;

        // Try-with-resources closes the resource parser on every exit, including the caught
        // exceptions below.
        try (XmlResourceParser xml = c.getResources().getXml(layout)) {
            final Stack<LayoutFilter> stack = new Stack<>();

            int eventType;
            while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
                // Only tags shape the tree; text, comments and other events are skipped.
                if (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG) {
                    continue;
                }

                switch (xml.getName()) {
                    case "Layouts":
                        if (eventType == XmlPullParser.START_TAG) {
                            TypedArray attributes = c.obtainStyledAttributes(xml, StyleableIds.Layouts);

                            // A missing defaultLayout attribute gives 0.
                            int defaultLayout = attributes.getResourceId(StyleableIds.Layouts_defaultLayout, 0);
                            attributes.recycle();

                            preferenceFilter = new PreferenceLayoutFilter(defaultLayout);
                            // The root stays at the bottom of the stack: the Layouts end tag is
                            // ignored, so it is never popped.
                            stack.add(preferenceFilter);
                        }
                        break;

                    case "Filter":
                        if (eventType == XmlPullParser.START_TAG) {
                            TypedArray attributes = c.obtainStyledAttributes(xml, StyleableIds.Filter);

                            // filterOn is used as an index into FilterKey.values(), so the XML
                            // values must follow the enum's declaration order; for example, 2
                            // selects APP_ID. The -1 default marks a missing attribute.
                            int filterOn = attributes.getInt(StyleableIds.Filter_filterOn, -1);
                            String filterValue = attributes.getString(StyleableIds.Filter_filterValue);
                            int returnValue = attributes.getResourceId(StyleableIds.Filter_returnValue, 0);
                            attributes.recycle();

                            // This exception, like an out-of-range index on the next line, is not
                            // among those caught below and leaves parse.
                            if (filterOn == -1) {
                                throw new IllegalArgumentException("Invalid index for LayoutFilterType");
                            }

                            LayoutFilter filter = new LayoutFilter(FilterKey.values()[filterOn], filterValue, returnValue);
                            // Attaches to the innermost open Layouts or Filter element, then
                            // pushes so that Filter tags nested inside become this filter's
                            // children.
                            stack.peek().addChild(filter);
                            stack.add(filter);
                        } else {
                            stack.pop();
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // The root built so far is still returned, so a failure midway can give a partial
            // tree.
            Compat.logError("Failed to parse layouts XML.", e);
        } catch (IOException e) {
            Compat.logError("Failed to parse layouts XML.", e);
        }

        return preferenceFilter;
    }
}
