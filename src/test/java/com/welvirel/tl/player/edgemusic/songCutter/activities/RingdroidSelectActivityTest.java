/*
 * Writes a five-second WAV tone and a five-second MP3 of silence into a temporary folder and
 * installs that folder as the library. It cuts seconds 1 to 3 from each song through the select
 * screen. jaudiotagger then reads each cut back, which must be 2 seconds long within 0.1 and
 * passed to the media scanner.
 */
package com.welvirel.tl.player.edgemusic.songCutter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingdroidSelectActivityTest {

    @Test
    public void cuttingSecondsOneToThreeGivesTwoSecondSongs() throws Exception {
        File folder = Files.createTempDirectory("cutter").toFile();
        write(new File(folder, "tone.wav"), wav(5));
        write(new File(folder, "silence.mp3"), mp3(5));
        MusicLibrary.install(folder);

        RingdroidSelectActivity screen = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.cut_song_list);
        // One row per written file.
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            ((EditText) screen.findViewById(R.id.cut_start)).setText("1");
            ((EditText) screen.findViewById(R.id.cut_end)).setText("3");
            screen.findViewById(R.id.cut_save).performClick();
        }

        // Cut files are expected as <name>_cut_<start>-<end>.<extension>, next to their source.
        for (String name : new String[]{"tone_cut_1-3.wav", "silence_cut_1-3.mp3"}) {
            File cut = new File(folder, name);
            double seconds = AudioFileIO.read(cut).getAudioHeader().getPreciseTrackLength();
            assertEquals(name, 2, seconds, 0.1);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cut.getPath()));
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** A mono 16-bit 8 kHz tone. */
    private static byte[] wav(int seconds) {
        // 5 seconds at 8000 samples a second gives 40000 samples.
        int samples = 8000 * seconds;
        // A 44-byte header plus 2 bytes per sample gives 80044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8. The fmt chunk holds PCM format 1, one channel,
        // 8000 Hz, a byte rate of 16000 (8000 × 2), a block size of 2 and 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // A 440 Hz sine wave at amplitude 8000, well inside the 16-bit range.
        for (int i = 0; i < samples; i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    /** MPEG 1 layer III frames, 128 kbit/s, 44.1 kHz, of silence (417 bytes, 1152 samples each). */
    private static byte[] mp3(int seconds) {
        // 5 × 44100 / 1152 = 191 frames (integer division drops 0.4), which is 4.99 seconds.
        int frames = seconds * 44100 / 1152;
        // Each frame takes 144 × 128000 / 44100 bytes, rounded down to 417 with no padding; 191
        // frames make 79647 bytes.
        ByteBuffer b = ByteBuffer.allocate(frames * 417);
        for (int i = 0; i < frames; i++)
            b.position(i * 417).put(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00});
        return b.array();
    }
}
