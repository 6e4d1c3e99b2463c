/*
 * Formats durations, builds album-art content URIs and converts dp to pixels.
 */
package com.welvirel.tl.player.edgemusic.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Locale;

/**
 * Small helpers of the song lists.
 */
public class MusicUtils {

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(Context context, long seconds) {
        // For example, 3725 gives 1:02:05 and 125 gives 2:05. Minutes are not padded in the short
        // form.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id as the last path segment of the album-art content URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates, so 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
