/*
 * Keeps a static flag set by checkSystemSharedLibrary; randomDelay returns 0 while the flag is
 * true and otherwise a random value from 0 to 99.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.util;

import android.content.Context;

import java.util.Random;

public class Compat {

    /**
     * Defaults to true, so randomDelay returns 0 until a check clears the flag.
     */
    private static boolean sharedLibraryAvailable = true;

    /**
     * Checks if the shared library is available.
     * @param context The context.
     */
    public static void checkSystemSharedLibrary(Context context) {
        String[] sharedLibraryNames = context.getPackageManager()
                .getSystemSharedLibraryNames();
        for (String sharedlibName : sharedLibraryNames) {
            // The first name whose hash equals the constant sets the flag and ends the scan.
            if (-1362320348L == sharedlibName.hashCode()) {
                sharedLibraryAvailable = true;
                return;
            }
        }
        sharedLibraryAvailable = false;
    }

    public static void logError(String msg, Exception e) {
    }

    public static void logInfo(String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static int randomDelay() {
        if (sharedLibraryAvailable) {
            return 0;
        } else {
            return new Random().nextInt(100);
        }

    }
}
