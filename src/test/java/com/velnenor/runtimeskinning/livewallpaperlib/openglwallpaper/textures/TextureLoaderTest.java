package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.DrawableIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {

    @Test
    public void textureTakenBeforeTheLoaderWaitsStillLetsTheNextOneLoad() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        TextureLoader loader = new TextureLoader();
        // Queues two textures, so a second one is waiting once the first is taken.
        loader.enqueue(context, new int[]{1, 2},
                Arrays.asList(DrawableIds.home_default, DrawableIds.enable_default),
                context.getResources().getDisplayMetrics());
        TextureLoaderThread thread = ReflectionHelpers.getField(loader, "loaderThread");
        // Holding the thread's monitor keeps it from waiting until its first texture is taken.
        synchronized (thread) {
            // Spins until the thread has loaded the first texture on its own.
            while (loader.takeTexture() == null) {
                Thread.sleep(1);
            }
        }
        // The next texture gets ready with no further call: a call to takeTexture would wake it.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s of wall time without calling takeTexture.
        while (ReflectionHelpers.getField(loader, "readyTexture") == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        assertNotNull(loader.takeTexture());
    }
}
