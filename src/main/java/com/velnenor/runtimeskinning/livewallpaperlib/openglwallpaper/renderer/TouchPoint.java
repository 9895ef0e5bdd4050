package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

/**
 * One touch gesture in surface pixels. It lives from ACTION_DOWN to ACTION_UP, so that the
 * sprite found on the way down is the one that the up fires for.
 */
public class TouchPoint {

    /**
     * Raw surface pixels, the same values the MotionEvent reports.
     */
    public float touchX;

    public float touchY;

    /**
     * The MotionEvent action.
     */
    public int action;

    /**
     * The id of the sprite that a hit test found, 0 for none.
     */
    public int spriteId;
}
