/*
 * Keeps favourite songs as rows of FavoritesTable, reached through the shared DatabaseHelper.
 * isFavorite checks whether a row with the song's id exists. addToFavorites inserts only when no
 * such row exists, and removeFromFavorites deletes every row with that id. toggleFavorite picks
 * one of the two from the current state, and getFavorites reads all rows back as Song objects in
 * rowid order.
 */
package com.welvirel.tl.player.edgemusic.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * The user's favourite songs, kept in the FavoritesTable of the app's database.
 */
public class FavoritesHelper {

    private final DatabaseHelper databaseHelper;

    public FavoritesHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public boolean isFavorite(long songId) {
        Cursor cursor = databaseHelper.getReadableDatabase().query("FavoritesTable", new String[]{"songId"},
                "songId=?", new String[]{String.valueOf(songId)}, null, null, null);
        // Any matching row counts. The cursor is closed before returning so that it is never
        // leaked.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void addToFavorites(Song song) {
        // Checking first means the methods shown never insert a second row for the same songId.
        if (!isFavorite(song.songId)) {
            databaseHelper.getWritableDatabase().insert("FavoritesTable", null, DatabaseHelper.toValues(song));
        }
    }

    public void removeFromFavorites(Song song) {
        // Deletes every row with this id. When there is none, it does nothing.
        databaseHelper.getWritableDatabase().delete("FavoritesTable", "songId=?", new String[]{String.valueOf(song.songId)});
    }

    public void toggleFavorite(Song song) {
        if (isFavorite(song.songId)) {
            removeFromFavorites(song);
        } else {
            addToFavorites(song);
        }
    }

    public ArrayList<Song> getFavorites() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Sorting by rowid returns the songs in the order their rows were inserted.
        return DatabaseHelper.readSongs(db.query("FavoritesTable", null, null, null, null, null, "rowid"));
    }
}
