package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Loads textures into a glRenderer.
 */
public class TextureLoader {

    /**
     * Every scaled task runs before any plain one, so low-resolution versions of all textures
     * arrive first.
     */
    private final Queue<TextureTask> scaledTasks = new ConcurrentLinkedQueue<>();
    private final Queue<TextureTask> plainTasks = new ConcurrentLinkedQueue<>();
    private TextureLoaderThread loaderThread;
    /**
     * Read by the loader thread without this lock, to know whether its texture is taken.
     */
    volatile Texture readyTexture;
    private boolean stopped = true;

    /**
     * Clears all state for the texture loader.
     */
    public synchronized void reset() {
        stopped = true;
        if (loaderThread != null) {
            loaderThread.requestStop();
            loaderThread = null;
        }
        if (readyTexture != null) {
            // Bitmaps that were never taken are recycled here; a taken texture now belongs to the
            // caller.
            readyTexture.bitmap.recycle();
            readyTexture = null;
        }
        scaledTasks.clear();
        plainTasks.clear();
    }

    /**
     * Adds textures ids to the task queue.
     *
     * @param context Context to fetch loader from.
     * @param ids Open GL texture ids to use.
     * @param resourceIds Resource ids to load.
     * @param displayMetrics Metrics for device display.
     */
    public synchronized void enqueue(final Context context, final int[] ids,
                                     final List<Integer> resourceIds,
                                     final DisplayMetrics displayMetrics) {
        int i = 0;
        // ids must have at least as many entries as resourceIds, matched by index.
        for (Integer id : resourceIds) {
            scaledTasks.add(new ScaledResourceTextureTask(context, ids[i], id, displayMetrics));
            plainTasks.add(new ResourceTextureTask(context, ids[i], id));
            i++;
        }
        stopped = false;
        wakeWorker();
    }

    /**
     * Take current texture.
     *
     * @return Returns current texture or null of not available.
     */
    public synchronized Texture takeTexture() {
        // Only one texture is held at a time; taking it lets the worker load the next one.
        Texture texture = readyTexture;
        readyTexture = null;
        wakeWorker();
        return texture;
    }

    /**
     * @return True if all textures have been loaded.
     */
    public synchronized boolean isFinished() {
        // Also true before the first enqueue.
        return stopped && readyTexture == null;
    }

    private void wakeWorker() {
        if (!stopped) {
            // A thread is created only while work is pending; otherwise the existing thread is
            // woken.
            if (loaderThread == null) {
                loaderThread = new TextureLoaderThread(this);
                loaderThread.start();
            } else {
                loaderThread.wakeUp();
            }
        }
    }

    synchronized void onTextureLoaded(final Texture texture,
                                      final TextureLoaderThread thread) {
        // Results from a stale thread, or arriving after reset, are discarded and their bitmaps
        // freed.
        if (stopped || thread != loaderThread) {
            texture.bitmap.recycle();
        } else {
            readyTexture = texture;
        }
    }

    synchronized TextureTask nextTask(final TextureLoaderThread thread) {
        if (stopped || thread != loaderThread) {
            return null;
        }
        TextureTask task;
        if (scaledTasks.isEmpty()) {
            task = plainTasks.poll();
        } else {
            task = scaledTasks.poll();
        }
        // Empty queues end loading, and the thread's next check returns null so it exits.
        if (task == null) {
            stopped = true;
            loaderThread = null;
        }
        return task;
    }

}
