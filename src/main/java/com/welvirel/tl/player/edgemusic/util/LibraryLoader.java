package com.welvirel.tl.player.edgemusic.util;

import android.content.Context;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.listeners.ProgressListener;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * Builds the song library that the player and the edge panel start from (the saved queue of the
 * database) out of the device's songs.
 */
public class LibraryLoader {

    public static boolean isBuildNeeded() {
        return Common.getInstance().getDatabaseHelper().getSavedQueue().isEmpty();
    }

    public static Boolean buildLibrary(Context context, ProgressListener listener) {
        ArrayList<Song> songs = QueryBuilder.query("SONGS", null);
        listener.setProgressMax(songs.size());
        ((Common) context.getApplicationContext()).getDatabaseHelper().saveQueue(songs);
        listener.updateProgress(songs.size());
        return true;
    }
}
