/*
 * Tells callers whether the runtime storage permission request can be skipped, by comparing the
 * device's API level with Android 6 (M).
 */
package com.welvirel.tl.player.edgemusic.util;

import android.os.Build;

public class PermissionUtil {

    /**
     * Before Android 6 the storage permissions are granted at install, so nothing is asked.
     */
    public static boolean skipsPermissionRequest() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
