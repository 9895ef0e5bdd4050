package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Open GL textures of a renderer by resource id. Runs on the GL thread; a TextureLoader
 * decodes the bitmaps, scaled previews first and full-quality versions after.
 */
public class TextureCache {

    private final TextureLoader loader = new TextureLoader();

    /**
     * Open GL texture ids of every queued resource.
     */
    private final Map<Integer, Integer> names = new HashMap<>();

    /**
     * Frames of the resources uploaded at least once.
     */
    private final Map<Integer, TextureFrame> frames = new HashMap<>();

    /**
     * Gives Open GL texture ids to the resources not queued yet and starts decoding them.
     */
    public synchronized void queue(Context context, Set<Integer> resourceIds) {
        // Only resources without a texture id yet get one, so queuing the same set again creates
        // nothing and starts no decode.
        List<Integer> missing = new ArrayList<>();
        for (Integer resourceId : resourceIds) {
            if (!names.containsKey(resourceId)) {
                missing.add(resourceId);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        int[] ids = new int[missing.size()];
        // Needs the GL thread with a current context. ids[i] belongs to missing.get(i), so both
        // lists keep the same order.
        GLES20.glGenTextures(ids.length, ids, 0);
        for (int i = 0; i < ids.length; i++) {
            names.put(missing.get(i), ids[i]);
        }
        loader.enqueue(context, ids, missing, context.getResources().getDisplayMetrics());
    }

    /**
     * Uploads the bitmaps that the loader has decoded so far.
     */
    public synchronized void uploadLoaded() {
        Texture texture;
        while ((texture = loader.takeTexture()) != null) {
            Integer name = names.get(texture.resourceId);
            // A decode finished after its resource was removed or queued again carries an id no
            // longer in names. It is skipped, but its bitmap is still recycled.
            if (name != null && name == texture.id) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                // The full-quality bitmap lands in the same texture id as the preview and replaces
                // its level 0.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texture.bitmap, 0);
                TextureFrame frame = frames.get(texture.resourceId);
                if (frame == null) {
                    frames.put(texture.resourceId, new TextureFrame(texture.id, texture.size));
                } else {
                    // Sprites hold the frame, so the full-quality size is copied into it.
                    System.arraycopy(texture.size, 0, frame.size, 0, 2);
                }
            }
            // Every taken bitmap is recycled, uploaded or not, so a Texture is good for one upload
            // only.
            texture.bitmap.recycle();
        }
    }

    public synchronized TextureFrame getFrame(int resourceId) {
        return frames.get(resourceId);
    }

    /**
     * @return true when every resource has been uploaded at least once
     */
    public synchronized boolean hasAll(Set<Integer> resourceIds) {
        // An empty set gives true.
        return frames.keySet().containsAll(resourceIds);
    }

    /**
     * Forgets every texture: the Open GL context that held them is gone, so they load again.
     */
    public synchronized void release() {
        // No glDeleteTextures here: the ids belonged to the lost context.
        loader.reset();
        names.clear();
        frames.clear();
    }

    /**
     * Stops decoding; resources never uploaded are dropped so that they can be queued again.
     */
    public synchronized void cancelLoads() {
        loader.reset();
        // A copy, so the set stays fixed while removeUnused edits frames. Resources with a frame
        // keep their texture.
        removeUnused(new HashSet<>(frames.keySet()));
    }

    /**
     * Deletes the textures of resources outside the given set.
     */
    public synchronized void removeUnused(Set<Integer> ids) {
        Iterator<Map.Entry<Integer, Integer>> it = names.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            if (!ids.contains(entry.getKey())) {
                GLES20.glDeleteTextures(1, new int[]{entry.getValue()}, 0);
                // Dropping the frame too makes hasAll report the resource as missing until it is
                // uploaded again.
                frames.remove(entry.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException from the
                // loop.
                it.remove();
            }
        }
    }
}
