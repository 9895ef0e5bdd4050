/*
 * Pairs arrays of attribute identifiers with index constants into those arrays. WallpaperParser
 * passes an array to obtainStyledAttributes and then an index to the TypedArray getters to read
 * each Wallpaper, Frame, Image, Modifier, Point or Trigger tag. Each index names a position in its
 * own array, not a resource, so it must stay equal to that attribute's position there.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class StyleableIds {

    /**
     * An index such as Filter_filterOn picks an entry of this array by position, with 0 meaning
     * the first entry, so reordering an array without renumbering its indices reads the wrong
     * attribute.
     */
    public static final int[] Filter = new int[]{2130771968, 2130771969, 2130771970};
    public static final int Filter_filterOn = 0;
    public static final int Filter_filterValue = 1;
    public static final int Filter_returnValue = 2;
    public static final int[] Frame = new int[]{2130771971, 2130771972};
    public static final int Frame_height = 1;
    public static final int Frame_width = 0;
    public static final int[] Image = new int[]{2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
            2130771978, 2130771979};
    public static final int Image_alpha = 6;
    public static final int Image_id = 0;
    public static final int Image_rotation = 5;
    public static final int Image_scale = 4;
    public static final int Image_src = 1;
    public static final int Image_x = 2;
    public static final int Image_y = 3;
    public static final int[] Layouts = new int[]{2130771980};
    public static final int Layouts_defaultLayout = 0;
    /**
     * parseModifier walks this array by position and passes each position straight to Modifier as
     * the attribute key, so Modifier_property through Modifier_repeat, 0 to 6, are exactly those
     * keys.
     */
    public static final int[] Modifier = new int[]{2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
            2130771986, 2130771987};
    public static final int Modifier_argumentType = 1;
    public static final int Modifier_delta = 5;
    public static final int Modifier_duration = 4;
    public static final int Modifier_mode = 3;
    public static final int Modifier_property = 0;
    public static final int Modifier_repeat = 6;
    public static final int Modifier_valueType = 2;
    public static final int[] Point = new int[]{2130771988, 2130771989};
    public static final int Point_argument = 0;
    public static final int Point_value = 1;
    public static final int[] Trigger = new int[]{2130771990, 2130771991, 2130771992};
    public static final int Trigger_triggerOn = 1;
    public static final int Trigger_triggerSprite = 2;
    public static final int Trigger_type = 0;
    public static final int[] Wallpaper = new int[]{2130771993};
    public static final int Wallpaper_transitionOutDuration = 0;
}
