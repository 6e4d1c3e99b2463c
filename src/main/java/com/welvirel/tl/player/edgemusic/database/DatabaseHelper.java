/*
 * Owns the SQLite database that stores songs in several tables, all sharing one set of song
 * columns plus a per-table extra. toValues and readSongs convert between Song and rows; readSongs
 * closes the cursor it is given. The queue is replaced as a whole inside a transaction, while
 * recordPlay keeps one row per song in the recent and top tables by deleting before inserting.
 * Read order comes from rowid, playedAt or playCount.
 */
package com.welvirel.tl.player.edgemusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * The app's one database: the recently played and top tracks tables, the saved queue, the
 * favourites and the artist table of the edge panel.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by the four song tables, so toValues and readSongs work on any of them.
     */
    private static final String SONG_COLUMNS = "songId INTEGER, title TEXT, album TEXT, albumId INTEGER, "
            + "artist TEXT, artistId INTEGER, path TEXT, trackNumber INTEGER, duration INTEGER";

    /**
     * The one helper of the application, which holds it.
     */
    public static DatabaseHelper getInstance(Context context) {
        // Goes through Common's lazy getter, so every caller shares one helper.
        return ((Common) context.getApplicationContext()).getDatabaseHelper();
    }

    public DatabaseHelper(Context context) {
        super(context, "edgemusic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE RecentlyPlayedTable (" + SONG_COLUMNS + ", playedAt INTEGER)");
        db.execSQL("CREATE TABLE TopTracksTable (" + SONG_COLUMNS + ", playCount INTEGER)");
        db.execSQL("CREATE TABLE QueueTable (" + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE FavoritesTable (" + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE ArtistTable (artistId INTEGER, artistName TEXT, artistAlbumArt TEXT, "
                + "noOfTracksByArtist INTEGER, noOfAlbumsByArtist INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    static ContentValues toValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("songId", song.songId);
        values.put("title", song.title);
        values.put("album", song.album);
        values.put("albumId", song.albumId);
        values.put("artist", song.artist);
        values.put("artistId", song.artistId);
        values.put("path", song.path);
        values.put("trackNumber", song.trackNumber);
        values.put("duration", song.duration);
        return values;
    }

    /**
     * Columns are found by name, so any song table can be read whatever its extra column. The
     * cursor is closed here, so callers must not use it afterwards.
     */
    static ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(cursor.getColumnIndex("songId")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("album")),
                    cursor.getLong(cursor.getColumnIndex("albumId")),
                    cursor.getString(cursor.getColumnIndex("artist")),
                    cursor.getLong(cursor.getColumnIndex("artistId")),
                    cursor.getString(cursor.getColumnIndex("path")),
                    cursor.getInt(cursor.getColumnIndex("trackNumber")),
                    cursor.getLong(cursor.getColumnIndex("duration"))));
        }
        cursor.close();
        return songs;
    }

    /**
     * The queue as it was last saved, in its order.
     */
    public ArrayList<Song> getSavedQueue() {
        // Ordering by rowid returns the songs in the order saveQueue inserted them.
        return readSongs(getReadableDatabase().query("QueueTable", null, null, null, null, null, "rowid"));
    }

    public void saveQueue(ArrayList<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together: if an insert throws, the old queue is kept.
        // An empty list leaves an empty queue.
        db.beginTransaction();
        try {
            db.delete("QueueTable", null, null);
            for (Song song : songs) {
                db.insert("QueueTable", null, toValues(song));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Records one play: the song moves to the top of the recently played list and its play count
     * in the top tracks grows by one.
     */
    public void recordPlay(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(song.songId)};
        // Deleting before inserting keeps one row per songId, and the new playedAt moves the song
        // to the top of getRecentlyPlayed.
        db.delete("RecentlyPlayedTable", "songId=?", args);
        ContentValues recent = toValues(song);
        recent.put("playedAt", System.currentTimeMillis());
        db.insert("RecentlyPlayedTable", null, recent);

        int count = 0;
        Cursor cursor = db.query("TopTracksTable", new String[]{"playCount"}, "songId=?", args, null, null, null);
        // A song with no row yet keeps count 0, so its first play stores 1.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        // The old row is removed and a new one is written with the incremented count; e.g. a
        // stored 4 becomes 5.
        db.delete("TopTracksTable", "songId=?", args);
        ContentValues top = toValues(song);
        top.put("playCount", count + 1);
        db.insert("TopTracksTable", null, top);
    }

    public ArrayList<Song> getRecentlyPlayed() {
        return readSongs(getReadableDatabase().query("RecentlyPlayedTable", null, null, null, null, null, "playedAt DESC"));
    }

    public ArrayList<Song> getTopTracks() {
        return readSongs(getReadableDatabase().query("TopTracksTable", null, null, null, null, null, "playCount DESC"));
    }
}
