/*
 * Builds a Wallpaper from an XML resource in a plugin's context by walking start tags in order
 * while holding the most recent frame, image, modifier and track as cursors. A Frame tag opens a
 * new frame, an Image tag joins the current frame, a Modifier tag attaches to the current image
 * with a fresh track, and Point and Trigger tags attach to the current modifier. Nesting is
 * therefore read from tag order alone, never from end tags. Parse errors are logged, and the
 * wallpaper built so far is still returned after its resource ids are collected.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventConfig;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.ColorTrack;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.FloatTrack;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.tracks.Track;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe;
import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperParser {

    /**
     * Never returns null: on an XmlPullParserException or IOException the frames parsed before the
     * failure are kept, and collectResourceIds still runs on them.
     */
    public static Wallpaper parseWallpaper(Context pluginContext, int pluginLayoutId) {
        Wallpaper wallpaper = new Wallpaper(pluginLayoutId);

        try {
            // These cursors are never reset by end tags, so each later tag binds to whatever
            // element of the parent kind was parsed last.
            Frame currentFrame = null;
            Image currentImage = null;
            Track currentTrack = null;
            Modifier currentModifier = null;
            // Records whether the current modifier's Points are read as integer keyframes instead
            // of floats.
            boolean isColor = false;
            int eventType;

            // Try-with-resources closes the parser even when parsing throws; the outer catch then
            // logs the failure.
            try (XmlResourceParser parser = pluginContext.getResources().getXml(pluginLayoutId)) {
                // Only START_TAG events matter; text, end tags and unknown element names fall
                // through the switch with no effect.
                while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case "Wallpaper":
                                TypedArray array =
                                        pluginContext.obtainStyledAttributes(parser,
                                                StyleableIds.Wallpaper);
                                // A missing transitionOutDuration defaults to 100, and a second
                                // Wallpaper tag overwrites the earlier value.
                                wallpaper.setTransitionOutDuration(array.getInt
                                        (StyleableIds
                                                .Wallpaper_transitionOutDuration,
                                                100));
                                array.recycle();
                                break;
                            case "Frame":
                                TypedArray frameStyle =
                                        pluginContext.obtainStyledAttributes(parser,
                                                StyleableIds.Frame);
                                // getDimension converts to pixels with the context's display
                                // metrics; an absent width or height becomes 0.
                                float width = frameStyle.getDimension
                                        (StyleableIds.Frame_width, 0.0F);
                                float height = frameStyle.getDimension
                                        (StyleableIds.Frame_height, 0.0F);
                                // Each Frame tag opens a new frame that receives every later Image
                                // until the next Frame tag.
                                currentFrame = new Frame(width, height);
                                wallpaper.addFrame(currentFrame);
                                frameStyle.recycle();
                                break;
                            case "Image":
                                // An Image before any Frame is ignored, and an Image without src
                                // is dropped with its Modifiers, Points and Triggers.
                                if (currentFrame != null) {
                                    currentImage = parseImage
                                            (pluginContext, parser);
                                    // Clearing the modifier stops Points and Triggers placed after
                                    // this Image from landing on the previous image's last
                                    // modifier.
                                    currentModifier = null;
                                    if (currentImage != null) {
                                        currentFrame.addImage
                                                (currentImage);
                                    }
                                }
                                break;
                            case "Modifier":
                                // Modifiers bind to the most recent image; none binds to a
                                // dropped one.
                                if (currentImage != null) {
                                    currentModifier = parseModifier
                                            (pluginContext, parser);
                                    if (currentModifier != null) {
                                        // A modifier on Channel.SRC gets a ColorTrack, and its
                                        // Points are read by parseIntPoint; any other channel gets
                                        // a FloatTrack and parsePoint.
                                        isColor = currentModifier.channel == Channel.SRC;
                                        currentTrack = isColor ? new ColorTrack() : new FloatTrack();
                                        // The track is set before the modifier joins the image,
                                        // and every later Point adds keyframes to this same track
                                        // object.
                                        currentModifier.setTrack
                                                (currentTrack);
                                        currentImage.addModifier
                                                (currentModifier);
                                    }
                                }

                                break;
                            case "Point":
                                // currentTrack is non-null whenever currentModifier is, since both
                                // are set together, so the keyframe call below always has a track.
                                if (currentModifier != null) {
                                    Point point = isColor ?
                                                            parseIntPoint
                                                                    (pluginContext, parser) :
                                                            parsePoint
                                                                    (pluginContext, parser);
                                    currentTrack.addKeyframe(point);
                                }
                                break;
                            case "Trigger":
                                if (currentModifier != null) {
                                    // A Trigger with an invalid triggerOn comes back null and is
                                    // dropped; the rest join the current modifier in document
                                    // order.
                                    EventConfig trigger =
                                            parseTrigger(pluginContext, parser);
                                    if (trigger != null) {
                                        currentModifier.addTrigger(trigger);
                                    }
                                }
                        }
                    }
                }
            }

        } catch (XmlPullParserException | IOException ex) {
            Compat.logError("Failed to parse wallpaper layout.", ex);
        }

        wallpaper.collectResourceIds();

        return wallpaper;
    }

    private static Image parseImage(Context pluginContext, XmlResourceParser
            parser) {
        TypedArray style = pluginContext.obtainStyledAttributes(parser, StyleableIds.Image);
        // The TypedArray must be recycled on both paths, including this early return.
        if (!style.hasValue(StyleableIds.Image_src)) {
            Compat.logInfo("Image source not specified.");
            style.recycle();
            return null;
        } else {
            // When id is absent it defaults to 0, so several images without one all share id 0.
            int imageId = style.getInt(StyleableIds.Image_id, 0);
            int src = style.getResourceId(StyleableIds.Image_src, 0);
            // The resource type of src decides the form: a drawable yields one id, and anything
            // else is read as a typed array whose entries become the ids. For example, an array of
            // three drawables gives three ids in that order.
            String type = pluginContext.getResources().getResourceTypeName
                    (src);
            int[] bitmapRes;
            if (type.equals("drawable")) {
                bitmapRes = new int[]{src};
            } else {
                TypedArray ta = pluginContext.getResources()
                        .obtainTypedArray(src);
                bitmapRes = new int[ta.length()];
                // An entry that isn't a resource reference reads as 0.
                for (int i = 0; i < bitmapRes.length; i++) {
                    bitmapRes[i] = ta.getResourceId(i, 0);
                }
                ta.recycle();
            }
            // x and y come back as pixel dimensions; scale and alpha default to 1 and rotation to
            // 0 when absent.
            float x = style.getDimension(StyleableIds.Image_x, 0.0F);
            float y = style.getDimension(StyleableIds.Image_y, 0.0F);
            float scale = style.getFloat(StyleableIds.Image_scale, 1.0F);
            float rotation = style.getFloat(StyleableIds.Image_rotation, 0.0F);
            float alpha = style.getFloat(StyleableIds.Image_alpha, 1.0F);
            Image image = new Image(imageId, bitmapRes, x, y, scale, rotation, alpha);
            style.recycle();
            return image;
        }
    }

    private static Modifier parseModifier(Context pluginContext,
                                          XmlResourceParser parser) {
        TypedValue value = new TypedValue();
        TypedArray array = pluginContext
                .obtainStyledAttributes(parser, StyleableIds.Modifier);
        Modifier modifier = new Modifier();
        // Walks every attribute slot by index and hands that index to the Modifier as the key, so
        // the first argument of each setter is a StyleableIds.Modifier_* position, for example 4
        // for duration.
        for (int i = 0; i < StyleableIds.Modifier.length; i++) {
            // Attributes absent from the tag are skipped, leaving whatever the new Modifier starts
            // with.
            if (array.hasValue(i)) {
                array.getValue(i, value);
                // Only TYPE_FLOAT, TYPE_INT_DEC and TYPE_DIMENSION values are copied, with
                // dimensions going through the float setter in pixels; any other type falls
                // through and stays unset.
                switch (value.type) {
                    case TypedValue.TYPE_FLOAT:
                        modifier.setFloatAttribute(i, array.getFloat(i, 0));
                        break;
                    case TypedValue.TYPE_INT_DEC:
                        modifier.setIntAttribute(i, array.getInt(i, 0));
                        break;
                    case TypedValue.TYPE_DIMENSION:
                        modifier.setFloatAttribute(i, array.getDimension(i, 0));
                        break;
                }
            }
        }
        array.recycle();
        return modifier;
    }

    private static EventConfig parseTrigger(Context pluginContext,
                                         XmlResourceParser parser) {
        final TypedArray typedArray =
                pluginContext.obtainStyledAttributes(parser, StyleableIds.Trigger);

        // Type 0 (start), or a missing type, starts the modifier; any other type (stop) finishes
        // it.
        final boolean starts = typedArray.getInt(StyleableIds.Trigger_type, 0)
                == 0;

        // triggerOn is read as an index into EventType's declaration order; -1 marks it as absent.
        final int triggerOn = typedArray
                .getInt(StyleableIds.Trigger_triggerOn, -1);

        if (triggerOn == -1) {
            Compat.logInfo("Aborting load of ModifierTrigger. "
                    + "Attributes are invalid.");
            typedArray.recycle();
            return null;
        }

        final int[] spriteIds;
        // triggerSprite holds either a decimal integer, which gives one sprite id, or a reference
        // to an integer array resource, whose entries become the ids. Without it the id list is
        // the single value 0.
        if (typedArray.hasValue(StyleableIds.Trigger_triggerSprite)) {
            final TypedValue testType = new TypedValue();
            typedArray.getValue(StyleableIds.Trigger_triggerSprite, testType);

            switch (testType.type) {
                case TypedValue.TYPE_INT_DEC:
                    spriteIds = new int[]{typedArray
                            .getInt(StyleableIds.Trigger_triggerSprite, 0)};
                    break;
                default:
                    final int res = typedArray
                            .getResourceId(StyleableIds.Trigger_triggerSprite, 0);
                    spriteIds = pluginContext.getResources().getIntArray(res);
                    break;
            }
        } else {
            spriteIds = new int[]{0};
        }

        typedArray.recycle();
        // EventType.values()[triggerOn] maps the number by ordinal, so reordering the EventType
        // constants changes which event a layout triggers on; for example, triggerOn 2 picks the
        // third constant.
        final EventConfig event = new EventConfig(EventType.values()[triggerOn],
                starts, spriteIds);
        return event;
    }

    private static Point parsePoint(Context pluginContext,
                                    XmlResourceParser parser) {
        final TypedArray typedArray = pluginContext
                .obtainStyledAttributes(parser, StyleableIds.Point);
        final float argument = typedArray.getFloat
                (StyleableIds.Point_argument, 0);

        // val stays null when the tag has no value, and the Point is still returned, with a null
        // value.
        Float val = null;
        final TypedValue testType = new TypedValue();
        if (typedArray.hasValue(StyleableIds.Point_value)) {
            typedArray.getValue(StyleableIds.Point_value, testType);
            // Floats are kept as they are, dimensions become pixels, and any other type is read
            // with getInt and cast, so an integer 3 becomes 3.0f.
            switch (testType.type) {
                case TypedValue.TYPE_FLOAT:
                    val = typedArray.getFloat(StyleableIds.Point_value, 0);
                    break;
                case TypedValue.TYPE_DIMENSION:
                    val = typedArray.getDimension(StyleableIds.Point_value, 0);
                    break;
                default:
                    val = (float) typedArray.getInt(StyleableIds.Point_value, 0);
                    break;
            }
        }

        typedArray.recycle();
        return new Point(argument, val);
    }

    private static Point parseIntPoint(Context pluginContext,
                                          XmlResourceParser parser) {
        final TypedArray typedArray =
                pluginContext.obtainStyledAttributes(parser, StyleableIds.Point);
        final float argument = typedArray.getFloat(StyleableIds.Point_argument, 0);
        Keyframe val = null;
        if (typedArray.hasValue(StyleableIds.Point_value)) {
            // Reading with getInt keeps the value an exact int rather than passing it through
            // float, and it is wrapped with the fixed extra arguments null, 1 and 0. An absent
            // value leaves the Point's value null.
            val = new Keyframe(typedArray.getInt(StyleableIds.Point_value, 0), null, 1, 0);
        }
        typedArray.recycle();
        return new Point(argument, val);
    }
}
