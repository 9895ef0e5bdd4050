package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import com.velnenor.runtimeskinning.livewallpaperlib.util.Compat;

/**
 * Loads textures into a glRenderer.
 */
class TextureLoaderThread extends Thread {

    final TextureLoader loader;
    private boolean stopRequested = false;

    /**
     * Creates a new loader thread.
     *
     * @param textureLoader Load that this thread is working for.
     */
    TextureLoaderThread(final TextureLoader textureLoader) {
        this.loader = textureLoader;
    }

    /**
     * Asks the loader to stop.
     */
    public synchronized void requestStop() {
        stopRequested = true;
        notifyAll();
    }

    /**
     * Instructs the thread to continue execution.
     */
    public synchronized void wakeUp() {
        notifyAll();
    }

    @Override
    public void run() {
        // Each loop iteration produces one texture, then waits until the texture is taken or a
        // stop is requested.
        TextureTask task = loader.nextTask(this);
        while (task != null) {
            Texture texture = task.createTexture();
            loader.onTextureLoaded(texture, this);
            try {
                synchronized (this) {
                    // Skips the wait after requestStop so a stopped thread exits promptly;
                    // nextTask then returns null. A texture taken before this point needs no
                    // wake-up.
                    while (!stopRequested && loader.readyTexture == texture) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                // On interrupt it just logs and asks for the next task, which returns null once
                // the loader has stopped or dropped this thread.
                Compat.logError("Failed to wait texture loading thread.", e);
            }
            task = loader.nextTask(this);
        }
    }

}
