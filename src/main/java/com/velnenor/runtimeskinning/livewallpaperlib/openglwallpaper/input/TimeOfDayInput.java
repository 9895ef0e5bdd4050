/*
 * Writes the local time of day as a fraction of a day, from 0 up to just under 1.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;

import java.util.Calendar;

/**
 * Class that writes the current time relative to the day to store.
 */
public class TimeOfDayInput extends Input {

    /**
     * Constructor for TimeOfDayInput, no context required.
     */
    public TimeOfDayInput() {
    }

    @Override
    public void writeTo(PropertyStore valueStore) {
        Calendar calendar = Calendar.getInstance();

        // Built from the calendar fields in the default time zone; e.g. 18:00:00.000 gives
        // 64,800,000 ms, and dividing by 86,400,000 gives 0.75.
        long millisecondsInDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L
                + calendar.get(Calendar.MINUTE) * 60 * 1000L
                + calendar.get(Calendar.SECOND) * 1000L
                + calendar.get(Calendar.MILLISECOND);

        valueStore.setValue(PropertyType.TIME_OF_DAY, millisecondsInDay / (24 * 60 * 60 * 1000f));
    }
}
