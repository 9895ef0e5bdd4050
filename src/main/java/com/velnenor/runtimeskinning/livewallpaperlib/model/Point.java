/*
 * Pairs a float argument with an untyped value: a Float, a Keyframe, or null.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.model;

public class Point {
    public Object value;
    public float argument;

    public Point(float argument, Object value) {
        this.argument = argument;
        this.value = value;
    }
}
