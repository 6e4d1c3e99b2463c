/*
 * Fills the database from the media library in two steps. First every song, read through
 * QueryBuilder in the settings' sort order, is stored as the saved queue. Then the artist table is
 * emptied and refilled from the library's artist list. isBuildNeeded decides on the saved queue
 * alone, so an empty library makes it true again on every check.
 */
package com.welvirel.tl.player.edgemusic.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.listeners.ProgressListener;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * Builds the song library that the player and the edge panel start from (the saved queue and the
 * artist table of the database) out of the device's songs.
 */
public class LibraryLoader {

    public static boolean isBuildNeeded() {
        return Common.getInstance().getDatabaseHelper().getSavedQueue().isEmpty();
    }

    public static Boolean buildLibrary(Context context, ProgressListener listener) {
        ArrayList<Song> songs = QueryBuilder.query("SONGS", null);
        listener.setProgressMax(songs.size());
        ((Common) context.getApplicationContext()).getDatabaseHelper().saveQueue(songs);
        // the edge panel's Artist tab lists the rows of ArtistTable
        SQLiteDatabase database = ((Common) context.getApplicationContext()).getDatabaseHelper().getDatabase();
        // Clearing first keeps a rebuild from duplicating artists. If the query below returns no
        // cursor, the table stays empty.
        database.delete("ArtistTable", null, null);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("artistId", cursor.getLong(0));
                values.put("artistName", cursor.getString(1));
                values.put("noOfTracksByArtist", cursor.getInt(2));
                values.put("noOfAlbumsByArtist", cursor.getInt(3));
                database.insert("ArtistTable", null, values);
            }
            cursor.close();
        }
        // Progress goes from nothing to its maximum in this one step. The method always returns
        // true.
        listener.updateProgress(songs.size());
        return true;
    }
}
