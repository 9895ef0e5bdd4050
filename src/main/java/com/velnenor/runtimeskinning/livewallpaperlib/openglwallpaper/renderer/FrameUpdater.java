package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls onFrame about once a display frame on the main looper while shouldRun holds.
 */
public abstract class FrameUpdater implements Runnable {

    /**
     * 16 ms is about one frame at 60 Hz.
     */
    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean running = false;

    private long lastFrame;

    /**
     * Starts the frame loop unless it runs already or has nothing to do.
     */
    public synchronized void startUpdates() {
        if (!running && shouldRun()) {
            running = true;
            // The clock starts here, so the first delta covers only the first delay.
            lastFrame = SystemClock.uptimeMillis();
            onStateChanged(true);
            handler.postDelayed(this, FRAME_MS);
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            // Checked under the lock, so a concurrent startUpdates sees running cleared and the
            // stop reported together.
            if (!shouldRun()) {
                running = false;
                onStateChanged(false);
                return;
            }
        }
        long now = SystemClock.uptimeMillis();
        // The delta is measured rather than assumed, so a late callback gets a larger step.
        onFrame(now - lastFrame);
        lastFrame = now;
        handler.postDelayed(this, FRAME_MS);
    }

    protected abstract boolean shouldRun();

    /**
     * @param delta milliseconds since the previous frame
     */
    protected abstract void onFrame(long delta);

    /**
     * @param running true when the loop starts, false when it stops
     */
    protected abstract void onStateChanged(boolean running);
}
