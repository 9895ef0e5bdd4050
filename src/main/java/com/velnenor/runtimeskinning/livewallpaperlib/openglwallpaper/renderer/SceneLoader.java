/*
 * Builds one scene's Layer across repeated update calls, one step per call: parse the layout
 * unless a parsed one was given, queue its textures in the cache, then upload the decoded bitmaps
 * on each call until every resource is in, and finally build the sprite groups. After the layer is
 * built or the loader is cancelled, update does nothing. releaseLayer rewinds to the queue step
 * and keeps the parsed definition, so a rebuild skips parsing. The build reads the viewport size,
 * so it depends on the surface already having one.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.model.Frame;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Image;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.model.WallpaperParser;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.MultiTextureSprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.ShaderProgramLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.TextureCache;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.TextureFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads one scene a step at a time: parses its layout, queues its textures, and once every
 * texture is in, builds its layer.
 */
public class SceneLoader {

    private final Context context;

    private final ShaderProgramLoader programs;

    private final TextureCache textures;

    private final Viewport viewport;

    private final int layoutId;

    /**
     * Null until the first update parses it, unless it was given at construction.
     */
    private Wallpaper definition;

    /**
     * True once the resource ids have been handed to the cache; releaseLayer clears it.
     */
    private boolean queued = false;

    private boolean cancelled = false;

    private Layer layer;

    /**
     * @param target The renderer's target; the renderer itself asks it for frames while loading
     */
    public SceneLoader(Context context, RenderTarget target, ShaderProgramLoader programs,
            TextureCache textures, Viewport viewport, int layoutId) {
        this.context = context;
        this.programs = programs;
        this.textures = textures;
        this.viewport = viewport;
        this.layoutId = layoutId;
    }

    /**
     * Builds the layer of an already parsed layout.
     */
    public SceneLoader(Context context, RenderTarget target, ShaderProgramLoader programs,
            TextureCache textures, Viewport viewport, Wallpaper definition) {
        // Setting the definition here makes the first update go straight to queueing textures.
        this(context, target, programs, textures, viewport, definition.getLayoutId());
        this.definition = definition;
    }

    /**
     * Advances loading by one step; the renderer asks for a frame while a loader is pending.
     */
    public void update() {
        // Once built or cancelled, further calls are no-ops, so callers may keep calling update.
        if (cancelled || layer != null) {
            return;
        }
        // With only a layout id, call 1 parses, call 2 queues, and calls 3 and later upload until
        // hasAll holds, which can take several calls.
        if (definition == null) {
            definition = WallpaperParser.parseWallpaper(context, layoutId);
        } else if (!queued) {
            // The cache names only resources it has not seen yet, so textures it already holds are
            // reused.
            textures.queue(context, definition.getResourceIds());
            queued = true;
        } else {
            textures.uploadLoaded();
            // hasAll holds once each resource has been uploaded at least once, possibly as the
            // scaled preview; a later full-quality upload updates the same TextureFrame in place.
            if (textures.hasAll(definition.getResourceIds())) {
                layer = buildLayer();
            }
        }
    }

    private Layer buildLayer() {
        // Aspect is width over height, e.g. 1080x1920 gives 0.5625.
        int[] size = viewport.getSize();
        float aspect = (float) size[0] / size[1];
        List<SpriteGroup> groups = new ArrayList<>();
        for (Frame frame : definition.getFrames()) {
            List<Sprite> children = new ArrayList<>();
            for (Image image : frame.getImages()) {
                float[] position = image.getScaledPosition(frame.getWidth(), frame.getHeight());
                int[] resourceIds = image.getResourceIds();
                Sprite sprite;
                // One resource gives a plain Sprite; several give a MultiTextureSprite whose
                // frames follow the resource order.
                if (resourceIds.length == 1) {
                    sprite = new Sprite(image.getImageId(), textures.getFrame(resourceIds[0]),
                            position, image.getRotation(), image.getScale(), image.getAlpha());
                } else {
                    TextureFrame[] frames = new TextureFrame[resourceIds.length];
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = textures.getFrame(resourceIds[i]);
                    }
                    sprite = new MultiTextureSprite(image.getImageId(), frames, position,
                            image.getRotation(), image.getScale(), image.getAlpha());
                }
                sprite.updateScale(frame.getHeight());
                children.add(sprite);
            }
            // The part of the frame wider than the surface, in frame heights and never below 0: a
            // 3840x1920 frame on a 0.5625 surface gives 2 - 0.5625 = 1.4375, and a narrower frame
            // gives 0.
            float offsetX = Math.max(0f, frame.getWidth() / frame.getHeight() - aspect);
            groups.add(new SpriteGroup(children, frame.getHeight(), offsetX));
        }
        return new Layer(definition.getLayoutId(), groups, programs, viewport,
                definition.getTransitionOutDuration());
    }

    public boolean hasLayer() {
        return layer != null;
    }

    public Layer getLayer() {
        return layer;
    }

    public Wallpaper getDefinition() {
        return definition;
    }

    /**
     * The constructor's layout id, readable before parsing or building, unlike getLayer.
     */
    public int getLayerId() {
        return layoutId;
    }

    /**
     * Stops loading; textures still queued are dropped.
     */
    public void cancel() {
        // cancelLoads resets the whole cache's loader and drops every resource not yet uploaded,
        // not only this scene's.
        cancelled = true;
        textures.cancelLoads();
    }

    /**
     * Drops the built layer, so it is built again against new bounds and reloaded textures.
     */
    public void releaseLayer() {
        // Clearing queued makes the next update queue the ids again, which names anything the
        // cache has forgotten, then upload and rebuild against the current viewport size.
        layer = null;
        queued = false;
    }
}
