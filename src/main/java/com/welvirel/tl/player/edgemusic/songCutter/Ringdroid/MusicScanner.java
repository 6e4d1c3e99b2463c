/*
 * Helpers for the song cutter. search filters the full song list from QueryBuilder by text.
 * checkPermission reports whether external storage may be read and can also ask the user for
 * access.
 */
package com.welvirel.tl.player.edgemusic.songCutter.Ringdroid;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds songs of the media library and checks that the app may read it.
 */
public class MusicScanner {

    /**
     * The songs whose title, artist or album contains the text, ignoring case; all songs for an
     * empty text.
     */
    public static ArrayList<Song> search(String text) {
        // Null is treated as empty text. The needle is trimmed and lower-cased once, so each song
        // only lower-cases its own fields.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        ArrayList<Song> found = new ArrayList<>();
        // Every song is loaded and filtered in memory, so the cost grows with the size of the
        // library.
        for (Song song : QueryBuilder.query("SONGS", "")) {
            // An empty needle is contained in any non-null field, so an empty search returns every
            // song that has at least one of the three fields.
            if (contains(song.title, needle) || contains(song.artist, needle) || contains(song.album, needle)) {
                found.add(song);
            }
        }
        return found;
    }

    private static boolean contains(String value, String needle) {
        // A null field never matches, even for an empty needle.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * Whether the app may read the storage; when not and request is set, asks the user.
     */
    public static boolean checkPermission(Activity activity, boolean request) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            // Asks for write access as well, with request code 1. The answer goes to the
            // activity's onRequestPermissionsResult, and this call has already returned false by
            // then, so the caller must check again afterwards.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return false;
    }
}
