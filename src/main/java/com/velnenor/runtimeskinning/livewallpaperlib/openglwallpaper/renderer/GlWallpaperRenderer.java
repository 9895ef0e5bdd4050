/*
 * Drives the wallpaper's GL rendering. GLSurfaceView calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame on its GL thread, while reload, updateScene, touch, offset, lock and pause/resume
 * calls can come from other threads, and most of them synchronize on this object. Each frame moves
 * a pending SceneLoader one step; once it has a layer, applyScene makes that layer current,
 * rebuilds the ModifierRegistry from the layout's frames and drops the loader. The dirty field and
 * the redrawRequested and reloadRequested flags carry requests into drawFrame, which rebuilds the
 * matrices, tears the layer down through swapLayout and keeps requesting frames while a loader is
 * pending. updateScene dereferences layoutFilter, so onSurfaceCreated or reload must set it first.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Frame;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Image;
import com.velnenor.runtimeskinning.livewallpaperlib.model.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter.LayoutParser;
import com.velnenor.runtimeskinning.livewallpaperlib.layoutfilter.PreferenceLayoutFilter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.ModifierException;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.ModifierRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers.ModifierInstance;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.DefaultShaderProgramSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.ShaderProgramLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.TextureCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the wallpaper scene on the GL thread. A SceneLoader builds the next layout, and once it
 * has a layer, that layer becomes the current one.
 */
public class GlWallpaperRenderer implements GLSurfaceView.Renderer {


    private final RenderTarget renderTarget;

    private final int wallpaperId;

    private final Viewport viewport;

    private final ShaderProgramLoader programLoader;

    private final TextureCache textureCache;

    private final ModifierRegistry modifierRegistry;

    /**
     * Non-null while a layout is being built; applyScene sets it back to null once its layer
     * becomes current.
     */
    private SceneLoader sceneLoader;

    /**
     * The layer being drawn; it is null between a swap or reload and the next applyScene, and
     * drawFrame then draws nothing.
     */
    private Layer layer;

    private PreferenceLayoutFilter layoutFilter;

    /**
     * Kept after applyScene so that swapLayout can build a new loader from it; swapLayout clears
     * it when it does.
     */
    private Wallpaper definition;

    /**
     * Projection times view, rebuilt only when dirty and handed to layer.draw on every frame.
     */
    private final float[] mvpMatrix = new float[16];

    private final float[] viewMatrix = new float[16];

    private final float[] projectionMatrix = new float[16];

    private final EmptyMarker pendingScene;

    private final Context context;

    /**
     * Starts true so that the first frame computes the matrices; it is set again whenever the
     * viewport size changes.
     */
    private boolean dirty = true;

    /**
     * Records whether the registry was started, so applyScene can start it again after clearing
     * it.
     */
    private boolean resumed = false;

    /**
     * Remembered so that applyScene can send ON_DEVICE_LOCKED again to newly registered modifiers.
     */
    private boolean locked = false;

    private final static float[] clearColor = {
            0, 0, 0, 0
    };

    /**
     * The eye is 3 units from the target, the same as the near plane in updateProjectionMatrix, so
     * the viewport bounds apply exactly at the z=0 plane.
     */
    private final static float[] cameraEye = {
            0, 0, -3
    };

    private final static float[] cameraTarget = {
            0, 0, 0
    };

    /**
     * Set by reload and onSurfaceChanged; the next drawFrame consumes it, releases the texture
     * cache and swaps the layout.
     */
    private final AtomicBoolean redrawRequested = new AtomicBoolean(false);

    /**
     * Set by reload and consumed by the next onSurfaceChanged, which turns it into a redraw
     * request.
     */
    private final AtomicBoolean reloadRequested = new AtomicBoolean();


    /**
     * Builds only the helpers that need no GL context; shader linking, layout parsing and the
     * first scene wait for onSurfaceCreated.
     */
    public GlWallpaperRenderer(Context context, RenderTarget renderTarget, int wallpaperId) {
        this.context = context;
        this.renderTarget = renderTarget;
        this.wallpaperId = wallpaperId;
        programLoader = new ShaderProgramLoader();
        textureCache = new TextureCache();
        modifierRegistry = new ModifierRegistry(this.context, this.renderTarget);
        viewport = new Viewport(modifierRegistry, this.renderTarget);
        pendingScene = null;
    }


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glEnable(GLES20.GL_BLEND);
        // This blend function expects colors with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Back faces are culled, so sprite geometry has to face the camera or it is not drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        programLoader.link(new DefaultShaderProgramSource());
        // The filter must exist before updateScene, which resolves the layout id through it.
        layoutFilter = LayoutParser.parse(context, wallpaperId);
        updateScene();
    }


    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // setSize reports whether the size differs, and only then are the matrices marked stale.
        if (viewport.setSize(width, height)) {
            dirty = true;
        }
        // getAndSet consumes a pending reload even when dirty is already true; because dirty
        // starts true, the first surface change always requests a redraw.
        if (reloadRequested.getAndSet(false) || dirty) {
            redrawRequested.set(true);
        }
    }


    /**
     * Re-reads the layout filter, drops the current layer at once and starts a loader for the
     * resolved id if needed; the flags make the next surface change and the next drawFrame release
     * textures and swap.
     */
    public synchronized void reload() {
        layoutFilter = LayoutParser.parse(context, wallpaperId);
        if (layer != null) {
            layer.reset();
            layer = null;
        }
        updateScene();
        reloadRequested.set(true);
        redrawRequested.set(true);
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        drawFrame(true);
    }


    /**
     * Outside the lock it consumes a redraw request and recomputes stale matrices, and either one
     * forces a swap; under the lock it moves the loader one step and draws the current layer. With
     * clear false the color and depth buffers keep their earlier contents.
     */
    public void drawFrame(boolean clear) {
        boolean changed = redrawRequested.getAndSet(false);
        boolean swapped = false;
        boolean draw = true;
        if (changed) {
            textureCache.release();
        }
        // A size change also forces a swap, so the layer is built again against the new viewport.
        if (dirty) {
            updateMatrices();
            changed = true;
        }
        if (changed) {
            swapLayout();
            swapped = true;
        }
        synchronized (this) {
            // One step per frame: keep loading until the loader has a layer; install it when
            // nothing is shown; while the current layer is inactive, send ON_LAYOUT_TRANSITION_OUT
            // and poll its timeout; once an active layer's timeout passes, install the new one.
            if (sceneLoader != null) {
                if (!sceneLoader.hasLayer()) {
                    sceneLoader.update();
                } else if (layer == null) {
                    applyScene(sceneLoader);
                } else if (!layer.isActive()) {
                    modifierRegistry.dispatchEvent(EventType.ON_LAYOUT_TRANSITION_OUT);
                    layer.checkTimeout();
                } else if (layer.checkTimeout()) {
                    applyScene(sceneLoader);
                }
            } else {
                textureCache.uploadLoaded();
                // With no loader pending, draw follows swapped, so a render is requested only when
                // this call swapped the layout.
                draw = swapped;
            }
            if (clear) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            // Drawn under the lock, so that a reload from another thread cannot drop the layer
            // between the check and the draw.
            if (layer != null) {
                layer.draw(mvpMatrix);
            }
        }
        // While a loader is pending, draw stays true, so each frame requests the next one until
        // the scene is applied.
        if (draw) {
            renderTarget.requestRender();
        }
    }


    public synchronized void setOffset(float offset) {
        viewport.setOffset(offset);
    }


    /**
     * The resumed guard makes repeated calls start the registry only once.
     */
    public synchronized void resume() {
        if (!resumed) {
            modifierRegistry.start();
            resumed = true;
        }
    }


    public synchronized void pause() {
        if (resumed) {
            modifierRegistry.stop();
            resumed = false;
        }
    }


    /**
     * Not synchronized; it resets the current layer without clearing the field, and clearing the
     * registry also stops it.
     */
    public void destroy() {
        textureCache.cancelLoads();
        if (layer != null) {
            layer.reset();
        }
        modifierRegistry.clear();
    }


    /**
     * Creates a loader only when the id resolved from preferences differs from the pending
     * loader's id, or from the current layer's id when no loader is pending; a pending loader for
     * another id is cancelled first. For example, with layer 5 shown, no loader and preferences
     * now giving 7, a loader for 7 is created and later frames install it.
     */
    public synchronized void updateScene() {
        int layoutId = layoutFilter.resolveFromPreferences(context);
        if (sceneLoader != null) {
            if (sceneLoader.getLayerId() == layoutId) {
                return;
            } else {
                sceneLoader.cancel();
            }
        } else if (layer != null && layer.getId() == layoutId) {
            return;
        }
        sceneLoader = new SceneLoader(context, renderTarget, programLoader, textureCache, viewport,
                layoutId);
    }


    /**
     * Passes the touch to the registry in normalized coordinates and may write the hit sprite's id
     * into hit, which dispatchSpriteTouch then reads.
     */
    public synchronized void onSpriteTouch(TouchPoint hit) {
        float[] position = viewport.toNormalized(hit.touchX, hit.touchY);
        // If toNormalized returns null, the touch is dropped without any event or hit test.
        if (position != null) {
            TouchEvent touchEvent = new TouchEvent(hit.action, position[0], position[1]);
            modifierRegistry.onTouch(touchEvent);
            // A hit test runs only when spriteId is still 0 and the action is not ACTION_UP. Its
            // result becomes the id that dispatchSpriteTouch fires for.
            if (layer != null && hit.spriteId == 0 && hit.action != MotionEvent.ACTION_UP) {
                hit.spriteId = layer.hitTest(hit.touchX, hit.touchY);
            }
        }
    }


    public synchronized void dispatchSpriteTouch(TouchPoint hit) {
        modifierRegistry.onSpriteTouch(hit);
    }


    public synchronized void setDeviceLocked(boolean value) {
        locked = value;
        modifierRegistry.dispatchEvent(value ? EventType.ON_DEVICE_LOCKED
                : EventType.ON_DEVICE_UNLOCKED);
    }


    /**
     * combineMatrices reads both matrices written just before it; clearing dirty keeps the next
     * frame from computing them again.
     */
    private void updateMatrices() {
        updateViewMatrix();
        updateProjectionMatrix();
        combineMatrices();
        dirty = false;
    }


    private void updateViewMatrix() {
        // The up vector is -y, so the view's y axis is flipped.
        Matrix.setLookAtM(viewMatrix, 0, cameraEye[0], cameraEye[1], cameraEye[2],
                cameraTarget[0], cameraTarget[1], cameraTarget[2], 0f, -1.0f, 0f);
    }


    private void updateProjectionMatrix() {
        RectF r = viewport.getBounds();
        // A near plane of 3 equals the eye's distance to the target, so the bounds are exact at
        // z=0, and anything more than 4 units beyond that plane is clipped.
        Matrix.frustumM(projectionMatrix, 0, r.left, r.right, r.bottom, r.top, 3f, 7f);
    }


    private void combineMatrices() {
        // With this multiplyMM order, the view transform is applied to a vertex before the
        // projection.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }


    /**
     * Installs the loader's layer: resets the old one, builds every modifier from the definition's
     * frames, then replays offset, layout, lock and resume state to them. Frames and sprite groups
     * are paired by index, so the sprite list must be at least as long as the frame list.
     */
    private synchronized void applyScene(SceneLoader loader) {
        if (layer != null) {
            layer.reset();
        }
        layer = loader.getLayer();
        definition = loader.getDefinition();
        // Clearing also stops the registry, which is why start is called again below when resumed.
        modifierRegistry.clear();
        // Width over height; for example, 1080x1920 gives 0.5625, which validate uses to scale X
        // tracks.
        float ar = (float) viewport.getSize()[0] / viewport.getSize()[1];
        List<Frame> frames = definition.getFrames();
        List<SpriteGroup> sprites = layer.getSprites();
        for (int i = 0; i < frames.size(); ++i) {
            applyModifiers(frames.get(i), sprites.get(i), ar);
        }
        modifierRegistry.setOffset(viewport.getOffset());
        // Sent after registration so the new modifiers can be triggered by it.
        modifierRegistry.dispatchEvent(EventType.ON_LAYOUT_TRANSITION_IN);
        if (locked) {
            modifierRegistry.dispatchEvent(EventType.ON_DEVICE_LOCKED);
        }
        if (resumed) {
            modifierRegistry.start();
        }
        definition.setLoaded(false);
        // Dropping the loader ends the per-frame loading steps and the requestRender loop in
        // drawFrame.
        sceneLoader = null;
        // The cache drops textures that the new definition does not list.
        textureCache.removeUnused(definition.getResourceIds());
    }


    /**
     * Drops the current layer. With no loader pending, it builds one from the last applied
     * definition and clears that field; otherwise it has the pending loader release its layer.
     */
    private synchronized void swapLayout() {
        if (layer != null) {
            layer.reset();
            layer = null;
        }
        if (sceneLoader == null) {
            sceneLoader = new SceneLoader(context, renderTarget, programLoader, textureCache,
                    viewport, definition);
            definition = null;
        } else {
            sceneLoader.releaseLayer();
        }
    }


    /**
     * Images of the frame and children of the group are paired by index. Each modifier definition
     * is validated against the group's offset, 1/target height, scale and the aspect ratio, and
     * only one that passes becomes an instance bound to the sprite. A failed validation is logged
     * as info and a ModifierException as an error, and either way the loop goes on; for example, a
     * target height of 1920 gives a scale of about 0.00052.
     */
    private void applyModifiers(Frame frame, SpriteGroup group, float ar) {
        float scale = 1f / group.getTargetHeight();
        float offset = group.getOffsetX();
        float zoom = group.getScale();
        List<Image> images = frame.getImages();
        List<Sprite> sprites = group.getChildren();
        for (int i = 0; i < images.size(); ++i) {
            Image image = images.get(i);
            Sprite sprite = sprites.get(i);
            for (Modifier definition : image.getModifiers()) {
                try {
                    if (definition.validate(offset, scale, zoom, ar)) {
                        ModifierInstance modifier = ModifierInstance.create(definition, sprite);
                        modifierRegistry.register(modifier);
                    } else {
                        Compat.logInfo("Failed to validate Modifier.");
                    }
                } catch (ModifierException e) {
                    Compat.logError("Failed to initialize modifier.", e);
                }
            }
        }
    }

}
