/*
 * Immutable touch action whose coordinates the renderer has already normalized through its
 * viewport.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

public class TouchEvent {

	public final int action;

	public final float x, y;

	public TouchEvent(int action, float x, float y) {
		super();
		this.action = action;
		this.x = x;
		this.y = y;
	}
}
