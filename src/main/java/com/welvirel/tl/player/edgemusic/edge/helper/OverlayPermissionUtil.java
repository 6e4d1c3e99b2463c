/*
 * canDrawOverlays reports whether the overlay permission is held, and is always true below API 23.
 * getPermissionIntent builds the system settings screen for one package, for a caller to launch
 * when the check fails.
 */
package com.welvirel.tl.player.edgemusic.edge.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" permission that the edge windows need.
 */
public class OverlayPermissionUtil {

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the manifest permission alone grants it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static Intent getPermissionIntent(Context context, String packageName) {
        // The "package:" URI opens that app's own entry rather than the full list.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
    }
}
