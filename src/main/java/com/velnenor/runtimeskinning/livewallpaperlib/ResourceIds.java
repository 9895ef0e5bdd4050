/*
 * Declares an empty final class with no fields or methods.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class ResourceIds {
}
