/*
 * Builds a media library for Robolectric tests from real audio files. makeFolder writes short
 * tagged WAV files. install registers MediaStoreProvider over a folder and then gives
 * ShadowMediaPlayer each song's length, and installSongs chains both over a new temp folder.
 * install must run before any code that queries MediaStore or prepares a MediaPlayer, since both
 * read what it registers. Everything it writes is marked for deletion when the JVM exits.
 */
package com.welvirel.tl.player.edgemusic;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvirel.tl.player.edgemusic.stubs.MediaStoreProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test infrastructure: the device's media library under Robolectric. {@link #install} registers the
 * MediaStore stand-in (stubs/) over a folder of audio files and tells Robolectric's MediaPlayer the
 * length of each song; {@link #installSongs} does it over a fresh folder holding {@link #SONGS}.
 */
public final class MusicLibrary {

    /** The songs of {@link #makeFolder}: title, artist, album, genre, track, year. */
    public static final String[][] SONGS = {
            {"Morning Tide", "Ana Reyes", "Coastline", "Jazz", "1", "2015"},
            {"Copper Lanterns", "Ana Reyes", "Coastline", "Jazz", "2", "2003"},
            {"Night Freight", "The Railmen", "Long Haul", "Rock", "1", "1998"},
    };

    /** jaudiotagger's log, kept quiet while tagging. */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private MusicLibrary() {
    }

    /** Registers the media library over the audio files of a folder; returns the provider. */
    public static MediaStoreProvider install(File folder) {
        // ContentProviderController creates the provider and registers it under the MediaStore
        // authority, so the application's content resolver now reaches it.
        MediaStoreProvider provider = ContentProviderController.of(new MediaStoreProvider(folder))
                .create(MediaStore.AUTHORITY).get();
        Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Reads back every song the provider found, with its path and duration.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(songs,
                new String[]{"_id", "_data", "duration"}, null, null, null);
        while (c.moveToNext()) {
            // The second argument is the preparation delay; 0 makes prepare complete at once.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
            // Each song is registered twice, by file path and by its content URI, so a player
            // prepared from either source finds the same duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    ContentUris.withAppendedId(songs, c.getLong(0))), info);
        }
        c.close();
        return provider;
    }

    /** Registers the media library over a new folder holding {@link #SONGS}. */
    public static MediaStoreProvider installSongs() {
        try {
            // A checked IOException from creating the temp folder is rethrown unchecked, so tests
            // need no throws clause.
            return install(makeFolder(Files.createTempDirectory("music").toFile()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes {@link #SONGS} into a folder as short tagged WAV files. */
    public static File makeFolder(File dir) {
        // Turns jaudiotagger's log off for the rest of the JVM; the level is not restored.
        TAGGER_LOG.setLevel(Level.OFF);
        try {
            for (int i = 0; i < SONGS.length; i++) {
                String[] song = SONGS[i];
                // Files are named 1.wav, 2.wav and 3.wav in the order of SONGS.
                File file = new File(dir, (i + 1) + ".wav");
                // The tones are 440, 660 and 880 Hz, one second each, so every file has distinct
                // audio.
                writeTone(file, 220 * (i + 2), 1);
                AudioFile audio = AudioFileIO.read(file);
                Tag tag = audio.getTagOrCreateAndSetDefault();
                tag.setField(FieldKey.TITLE, song[0]);
                tag.setField(FieldKey.ARTIST, song[1]);
                tag.setField(FieldKey.ALBUM, song[2]);
                tag.setField(FieldKey.GENRE, song[3]);
                tag.setField(FieldKey.TRACK, song[4]);
                tag.setField(FieldKey.YEAR, song[5]);
                // commit writes the tag into the WAV file itself.
                audio.commit();
                file.deleteOnExit();
            }
            // deleteOnExit removes files in reverse order of registration, so the files go before
            // the folder, which can only be removed once it is empty.
            dir.deleteOnExit();
            return dir;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A mono 8-bit 8 kHz WAV file with a sine tone. */
    private static void writeTone(File file, int hertz, int seconds) throws IOException {
        int rate = 8000;
        // 8000 one-byte samples per second. 8-bit PCM is unsigned, so the wave is centred on 128
        // and spans 68 to 188.
        byte[] samples = new byte[rate * seconds];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / rate));
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is the standard 44-byte PCM WAVE header. The RIFF size is 36 plus the data length.
        // It is followed by a 16-byte fmt chunk with format 1, one channel, the sample rate, a
        // byte rate equal to the sample rate, block align 1 and 8 bits per sample, then the data
        // chunk size.
        header.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        out.write(samples);
        try (FileOutputStream f = new FileOutputStream(file)) {
            out.writeTo(f);
        }
    }
}
