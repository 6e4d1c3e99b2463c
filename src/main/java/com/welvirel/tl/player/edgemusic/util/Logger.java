/*
 * Sends each message to the debug log under the tag edgemusic.
 */
package com.welvirel.tl.player.edgemusic.util;

import android.util.Log;

/**
 * Writes the app's messages to the system log.
 */
public class Logger {

    public static void log(String message) {
        Log.d("edgemusic", message);
    }
}
