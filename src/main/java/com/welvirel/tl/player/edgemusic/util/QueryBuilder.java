/*
 * Turns a list type and its argument into one media-library query. The type picks the content URI,
 * an extra WHERE clause, the id column and the sort order, and every row becomes a Song. Album,
 * artist and recently-added lists filter the songs table. Playlists and genres query their member
 * tables, whose song id sits in the audio_id column. Any other type, such as SONGS, returns all
 * music that has a title.
 */
package com.welvirel.tl.player.edgemusic.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * Reads lists of songs from the media library: all songs, or those of an album, artist, playlist
 * or genre, in the song sort order of the settings.
 */
public class QueryBuilder {

    /**
     * Column order for the song table. query replaces the first entry on member tables and reads
     * every value by name, so only that first slot depends on position.
     */
    private static final String[] COLUMNS = {"_id", "title", "artist", "duration", "_data", "album",
            "album_id", "track", "artist_id"};

    public static ArrayList<Song> query(String type, String arg) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String idColumn = "_id";
        // Base filter for every type: music files with a non-empty title.
        String selection = "is_music=1 AND title != ''";
        String[] selectionArgs = null;
        String[] columns = COLUMNS;
        switch (type) {
            case "ALBUM":
            case "ALBUMS":
                // For example, ALBUM with arg 12 gives is_music=1 AND title != '' AND album_id=?
                // with 12 bound to the placeholder.
                selection += " AND album_id=?";
                selectionArgs = new String[]{arg};
                break;
            case "ARTIST":
                selection += " AND artist_id=?";
                selectionArgs = new String[]{arg};
                break;
            case "PLAYLISTS":
                // arg must be a numeric id here, or Long.parseLong throws NumberFormatException;
                // the same holds for GENRE.
                uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(arg));
                idColumn = MediaStore.Audio.Playlists.Members.AUDIO_ID;
                break;
            case "GENRE":
                uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(arg));
                idColumn = MediaStore.Audio.Genres.Members.AUDIO_ID;
                break;
            case "RECENTLY_ADDED":
                // arg: the oldest date_added, in seconds
                selection += " AND date_added>?";
                selectionArgs = new String[]{arg};
                break;
            default:
                break;
        }
        if (!idColumn.equals("_id")) {
            // Cloned so the shared COLUMNS array keeps _id for later calls.
            columns = COLUMNS.clone();
            columns[0] = idColumn;
        }
        // The two settings are joined directly, so with the defaults the result is title_key ASC.
        // The type value carries its own leading space.
        String sortOrder = Preferences.getInstance().getString(Preferences.PrefKey.SONG_SORT_ORDER, "title_key")
                + Preferences.getInstance().getString(Preferences.PrefKey.SONG_SORT_TYPE, " ASC");
        if (type.equals("PLAYLISTS")) {
            // a playlist keeps the order its user gave it
            sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        } else if (type.equals("RECENTLY_ADDED")) {
            sortOrder = "date_added DESC";
        }
        ArrayList<Song> songs = new ArrayList<>();
        // A null cursor gives an empty list.
        Cursor cursor = Common.getInstance().getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id comes from idColumn, so for playlists and genres songId is the song's own
                // id and not the member row's id.
                songs.add(new Song(cursor.getLong(cursor.getColumnIndex(idColumn)),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("album")),
                        cursor.getLong(cursor.getColumnIndex("album_id")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getLong(cursor.getColumnIndex("artist_id")),
                        cursor.getString(cursor.getColumnIndex("_data")),
                        cursor.getInt(cursor.getColumnIndex("track")),
                        cursor.getLong(cursor.getColumnIndex("duration"))));
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * Stores the tab titles in their order, as JSON, where MainActivity reads them back.
     */
    public static void saveTitles(String[] titles) {
        // putString applies the change asynchronously, but the value can be read from memory at
        // once.
        Preferences.getInstance().putString(Preferences.PrefKey.TITLES, new Gson().toJson(titles));
    }
}
