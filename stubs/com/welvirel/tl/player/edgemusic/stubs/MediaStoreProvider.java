/*
 * Stand-in for the device's media library: Android's MediaStore provider (authority "media"), which a
 * device fills from its storage and Robolectric does not have. This one reads the audio files of one
 * folder (their tags with jaudiotagger) into an in-memory SQLite database shaped like MediaStore's
 * tables, and answers the app's queries against it:
 *   content://media/<volume>/audio/media[/#]          songs
 *   content://media/<volume>/audio/albums[/#]         albums
 *   content://media/<volume>/audio/artists[/#]        artists
 *   content://media/<volume>/audio/genres[/#]         genres, .../genres/#/members their songs
 *   content://media/<volume>/audio/playlists[/#]      playlists, .../playlists/#/members[/#] their songs
 *   content://media/<volume>/audio/albumart/#         an album's cover (the picture in its songs' tags)
 * Only the columns, selections and sort orders that the app uses are there. Playlists and their
 * members are inserted, updated and deleted as on a device; a song's row is updated or deleted (the
 * app edits or deletes the file itself). The start harness and tests register
 * it under the authority "media" (see README.md).
 */
package com.welvirel.tl.player.edgemusic.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

    /** The columns of a song, as MediaStore.Audio.Media names them (without _id). */
    private static final String SONG_COLUMNS = "m._data, m._display_name, m.title, lower(m.title) AS title_key,"
            + " m.duration, m.track, m.year, m.is_music, m.date_added, m.artist_id, ar.artist, m.album_id, al.album";
    private static final String SONG_JOIN = " audio_meta m LEFT JOIN artists ar ON ar._id = m.artist_id"
            + " LEFT JOIN albums al ON al._id = m.album_id";

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER, UNIQUE (album, artist_id))",
            "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " duration INTEGER, track INTEGER, year INTEGER, is_music INTEGER, date_added INTEGER,"
                    + " artist_id INTEGER, album_id INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE VIEW audio AS SELECT m._id, " + SONG_COLUMNS + " FROM" + SONG_JOIN,
            "CREATE VIEW album_info AS SELECT al._id, al.album, lower(al.album) AS album_key, ar.artist,"
                    + " count(m._id) AS numsongs, min(m.year) AS minyear"
                    + " FROM albums al LEFT JOIN artists ar ON ar._id = al.artist_id"
                    + " JOIN audio_meta m ON m.album_id = al._id GROUP BY al._id",
            "CREATE VIEW artist_info AS SELECT ar._id, ar.artist, lower(ar.artist) AS artist_key,"
                    + " count(DISTINCT m.album_id) AS number_of_albums, count(m._id) AS number_of_tracks"
                    + " FROM artists ar JOIN audio_meta m ON m.artist_id = ar._id GROUP BY ar._id",
            "CREATE VIEW genre_members AS SELECT m._id, m._id AS audio_id, g.genre_id, " + SONG_COLUMNS
                    + " FROM" + SONG_JOIN + " JOIN audio_genres_map g ON g.audio_id = m._id",
            "CREATE VIEW playlist_members AS SELECT p._id, p.audio_id, p.playlist_id, p.play_order, "
                    + SONG_COLUMNS + " FROM" + SONG_JOIN + " JOIN audio_playlists_map p ON p.audio_id = m._id",
    };

    /** jaudiotagger's log, kept quiet (held here: a logger nobody holds forgets its level). */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private final File folder;
    private SQLiteDatabase database;

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            database.execSQL(sql);
        }
        TAGGER_LOG.setLevel(Level.OFF);
        List<File> files = new ArrayList<>();
        // The folder is read only once, here, so files added, changed or deleted later never show
        // up; on a device the media scanner updates these rows.
        collect(folder, files);
        for (File file : files) {
            addSong(file);
        }
        return true;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /** Adds one file as a song, as the device's media scanner does; a file that is no audio is skipped. */
    private void addSong(File file) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception notAudio) {
            return;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        String title = tagValue(tag, FieldKey.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String artist = tagValue(tag, FieldKey.ARTIST, "<unknown>");
        String album = tagValue(tag, FieldKey.ALBUM, file.getParentFile().getName());
        String albumArtist = tagValue(tag, FieldKey.ALBUM_ARTIST, artist);

        ContentValues song = new ContentValues();
        song.put("_data", file.getAbsolutePath());
        song.put("_display_name", name);
        song.put("title", title);
        song.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        song.put("track", number(tagValue(tag, FieldKey.TRACK, "0")));
        song.put("year", number(tagValue(tag, FieldKey.YEAR, "0")));
        song.put("is_music", 1);
        // The file's last-modified time in seconds; MediaStore's date_added is when the file was
        // first added to its database.
        song.put("date_added", file.lastModified() / 1000);
        song.put("artist_id", idOf("artists", "artist", artist, null));
        song.put("album_id", idOf("albums", "album", album, idOf("artists", "artist", albumArtist, null)));
        long songId = database.insert("audio_meta", null, song);

        String genre = tagValue(tag, FieldKey.GENRE, "");
        if (genre.matches("\\(?\\d+\\)?")) {
            String known = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(genre.replaceAll("\\D", "")));
            genre = known != null ? known : genre;
        }
        if (!genre.isEmpty()) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songId);
            member.put("genre_id", idOf("genres", "name", genre, null));
            database.insert("audio_genres_map", null, member);
        }
    }

    private static String tagValue(Tag tag, FieldKey key, String fallback) {
        String value = null;
        try {
            value = tag == null ? null : tag.getFirst(key);
        } catch (RuntimeException unsupported) {
            // this tag format has no such field
        }
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    private static int number(String value) {
        String digits = value.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The row id of a named artist, album (of an album artist) or genre; the row is added if new. */
    private long idOf(String table, String column, String name, Long artistId) {
        String where = column + " = ?" + (artistId == null ? "" : " AND artist_id = ?");
        String[] args = artistId == null ? new String[]{name} : new String[]{name, String.valueOf(artistId)};
        Cursor c = database.query(table, new String[]{"_id"}, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        if (artistId != null) {
            values.put("artist_id", artistId);
        }
        return database.insert(table, null, values);
    }

    /** What a URI names: the table or view read, the table written, and the rows its path selects. */
    private static final class Target {
        String readFrom;
        String writeTo;
        String where;
        final List<String> args = new ArrayList<>();

        void select(String column, String value) {
            where = where == null ? column + " = ?" : where + " AND " + column + " = ?";
            args.add(value);
        }

        String selection(String selection) {
            if (TextUtils.isEmpty(selection)) {
                return where;
            }
            return where == null ? selection : "(" + selection + ") AND " + where;
        }

        String[] selectionArgs(String[] selectionArgs) {
            List<String> all = new ArrayList<>();
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            all.addAll(args);
            return all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"audio".equals(segments.get(1))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String id = segments.size() > 3 ? segments.get(3) : null;
        String sub = segments.size() > 4 ? segments.get(4) : null;
        Target t = new Target();
        switch (segments.get(2) + (sub == null ? "" : "/" + sub)) {
            case "media":
                t.readFrom = "audio";
                t.writeTo = "audio_meta";
                break;
            case "albums":
                t.readFrom = "album_info";
                break;
            case "artists":
                t.readFrom = "artist_info";
                break;
            case "genres":
                t.readFrom = "genres";
                break;
            case "genres/members":
                t.readFrom = "genre_members";
                t.select("genre_id", id);
                return t;
            case "playlists":
                t.readFrom = "playlists";
                t.writeTo = "playlists";
                break;
            case "playlists/members":
                t.readFrom = "playlist_members";
                t.writeTo = "audio_playlists_map";
                t.select("playlist_id", id);
                if (segments.size() > 5) {
                    t.select("_id", segments.get(5));
                }
                return t;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id != null) {
            t.select("_id", id);
        }
        return t;
    }

    private static Target writable(Uri uri) {
        Target t = target(uri);
        if (t.writeTo == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(t.readFrom);
        Cursor c = builder.query(database, projection, t.selection(selection), t.selectionArgs(selectionArgs),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = writable(uri);
        ContentValues row = new ContentValues(values);
        if ("audio_playlists_map".equals(t.writeTo)) {
            row.put("playlist_id", t.args.get(0));
            if (!row.containsKey("play_order")) {
                row.put("play_order", nextPlayOrder(t.args.get(0)));
            }
        } else if (!"playlists".equals(t.writeTo)) {
            // Song rows can never be inserted here, while the device's provider accepts inserts
            // into audio/media.
            throw new UnsupportedOperationException("Songs come from the folder: " + uri);
        }
        long id = database.insert(t.writeTo, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = writable(uri);
        int count = database.update(t.writeTo, values, t.selection(selection), t.selectionArgs(selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = writable(uri);
        int count = database.delete(t.writeTo, t.selection(selection), t.selectionArgs(selectionArgs));
        // what belonged to a deleted song or playlist goes with it
        database.execSQL("DELETE FROM audio_playlists_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio_meta)");
        database.execSQL("DELETE FROM audio_genres_map WHERE audio_id NOT IN (SELECT _id FROM audio_meta)");
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** content://media/<volume>/audio/albumart/#: the picture in the tags of one of the album's songs. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4 && "albumart".equals(segments.get(2))) {
            Cursor c = database.rawQuery("SELECT _data FROM audio_meta WHERE album_id = ?", new String[]{segments.get(3)});
            try {
                while (c.moveToNext()) {
                    File art = new File(getContext().getCacheDir(), "albumart-" + segments.get(3));
                    if (writeArtwork(new File(c.getString(0)), art)) {
                        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No album art for " + uri);
    }

    private static boolean writeArtwork(File song, File out) {
        try {
            Artwork artwork = AudioFileIO.read(song).getTag().getFirstArtwork();
            if (artwork == null) {
                return false;
            }
            Files.write(out.toPath(), artwork.getBinaryData());
            return true;
        } catch (Exception noArtwork) {
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; MediaStore returns a MIME type for these URIs, such as
        // vnd.android.cursor.dir/audio for the song list.
        return null;
    }

    /** The play order after a playlist's last member. */
    private long nextPlayOrder(String playlistId) {
        Cursor c = database.rawQuery("SELECT ifnull(max(play_order), 0) + 1 FROM audio_playlists_map"
                + " WHERE playlist_id = ?", new String[]{playlistId});
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }
}
