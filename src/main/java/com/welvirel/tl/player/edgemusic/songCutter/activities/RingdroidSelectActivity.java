/*
 * Cuts a time range out of a chosen song into a new file next to it. The screen lists every song;
 * tapping one selects it, and Save passes its path and the two typed numbers of seconds to cut.
 * cut reads the whole file into memory, names the output, and picks the WAV or MP3 path. The WAV
 * path rewrites a RIFF header around the sample range. The MP3 path walks frame headers to find
 * frame lengths and times. Any IOException or RuntimeException during Save, such as no selection
 * or text that is not a number, shows the failure toast.
 */
package com.welvirel.tl.player.edgemusic.songCutter.activities;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.songCutter.Ringdroid.MusicScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The song cutter. It lists the songs; for the one chosen it saves the part between a start and an
 * end (in seconds) as a new song beside it: whole frames from an MP3, the sample range from a WAV.
 * The new file is then scanned into the media library.
 */
public class RingdroidSelectActivity extends AppCompatActivity {

    /**
     * Kept in the same order as the rows, so a tapped row's position indexes this list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ListView list;
    /**
     * Null until a row is tapped.
     */
    private Song selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_cutter);
        setTitle(R.string.song_cutter_title);

        TextView name = findViewById(R.id.cut_song_name);
        EditText start = findViewById(R.id.cut_start);
        EditText end = findViewById(R.id.cut_end);
        list = findViewById(R.id.cut_song_list);
        loadSongs();
        list.setOnItemClickListener((parent, view, position, id) -> {
            selected = songs.get(position);
            name.setText(selected.title);
        });

        findViewById(R.id.cut_save).setOnClickListener(v -> {
            try {
                File out = cut(new File(selected.path), Double.parseDouble(start.getText().toString()),
                        Double.parseDouble(end.getText().toString()));
                // After the scan the list is reloaded so the new song appears; the scan callback
                // may arrive off the main thread, hence runOnUiThread.
                MediaScannerConnection.scanFile(this, new String[]{out.getPath()}, null,
                        (path, uri) -> runOnUiThread(this::loadSongs));
                Toast.makeText(this, getString(R.string.cut_saved, out.getName()), Toast.LENGTH_SHORT).show();
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, R.string.cut_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadSongs() {
        // An empty search returns every song with a title, artist or album.
        songs = MusicScanner.search("");
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs)
            titles.add(song.title);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    /** Writes seconds start..end of source to a new file beside it and returns that file. */
    static File cut(File source, double start, double end) throws IOException {
        // Equal values are rejected as well, so the range always has a positive length.
        if (end <= start)
            throw new IOException("end before start");
        byte[] data = Files.readAllBytes(source.toPath());
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot);
        // For example, song.mp3 cut from 5 to 12.5 gives song_cut_5-12.5.mp3.
        File out = new File(source.getParentFile(), (dot < 0 ? name : name.substring(0, dot))
                + "_cut_" + seconds(start) + "-" + seconds(end) + ext);
        try (OutputStream stream = new FileOutputStream(out)) {
            // A WAV is recognised by its RIFF/WAVE header, while an MP3 is recognised only by its
            // extension.
            if (data.length > 12 && ascii(data, 0).equals("RIFF") && ascii(data, 8).equals("WAVE"))
                cutWav(data, start, end, stream);
            else if (ext.equalsIgnoreCase(".mp3"))
                cutMp3(data, start, end, stream);
            else
                throw new IOException("not an MP3 or a WAV file");
        } catch (IOException e) {
            // On an IOException the partly written output is deleted before the error is passed
            // on.
            out.delete();
            throw e;
        }
        return out;
    }

    private static String seconds(double value) {
        // Whole numbers lose the ".0" in file names: 5.0 becomes "5", while 2.5 stays "2.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static final int[][] BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG 1 layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG 1 layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG 1 layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG 2/2.5 layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};        // MPEG 2/2.5 layer II, III
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /** Copies the whole MPEG audio frames that start between start and end seconds. */
    private static void cutMp3(byte[] data, double start, double end, OutputStream out) throws IOException {
        // ID3v2 sizes use 7 bits per byte. The 10-byte header, plus 10 more when the footer flag
        // bit is set, is added to reach the first audio byte.
        int pos = 0;
        if (data.length > 10 && ascii(data, 0).startsWith("ID3")) // skip the ID3v2 tag
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        double time = 0;
        boolean first = true;
        int written = 0;
        // Loops until fewer than 4 bytes remain or a frame would run past the end of the data.
        while (pos + 4 <= data.length) {
            int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = (header >> 19) & 3;      // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
            int layer = 4 - ((header >> 17) & 3);  // 1, 2 or 3
            int bitrateIndex = (header >> 12) & 15;
            int rateIndex = (header >> 10) & 3;
            // Checks the 11 sync bits and skips reserved version, layer, bitrate and rate codes,
            // which reduces false matches on stray bytes.
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer == 4 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                pos++; // not a frame header: search on
                continue;
            }
            int bitrate = BITRATES[version == 3 ? layer - 1 : Math.min(layer, 2) + 2][bitrateIndex - 1] * 1000;
            // MPEG 2 halves the MPEG 1 rate and MPEG 2.5 quarters it; for example, index 0 gives
            // 22050 or 11025.
            int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int padding = (header >> 9) & 1;
            // For example, MPEG 1 layer III at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 =
            // 417 bytes, plus 1 when the padding bit is set.
            int length = layer == 1 ? (12 * bitrate / rate + padding) * 4
                    : (layer == 3 && version != 3 ? 72 : 144) * bitrate / rate + padding;
            int samples = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
            if (pos + length > data.length)
                break;
            // A first frame holding a Xing/Info header carries no sound and the whole file's frame count.
            String head = new String(data, pos, Math.min(length, 64), StandardCharsets.ISO_8859_1);
            // A frame is kept when its start time lies in [start, end). Time only moves forward
            // for sound frames: 1152 samples at 44100 Hz adds about 0.026 s.
            if (!(first && (head.contains("Xing") || head.contains("Info")))) {
                if (time >= start && time < end) {
                    out.write(data, pos, length);
                    written++;
                }
                time += (double) samples / rate;
            }
            // Only the first valid frame is checked for Xing or Info, even if it turns out to be
            // an ordinary frame.
            first = false;
            pos += length;
        }
        if (written == 0)
            throw new IOException("no MP3 frames in range");
    }

    /** Copies the samples between start and end seconds into a new RIFF file with the same format. */
    private static void cutWav(byte[] data, double start, double end, OutputStream out) throws IOException {
        // Offsets stay -1 until their chunk is found, so a missing chunk can be detected after the
        // loop.
        int fmt = -1, fmtSize = 0, dataStart = -1, dataSize = 0;
        int pos = 12;
        while (pos + 8 <= data.length) {
            int size = littleEndian(data, pos + 4, 4);
            if (ascii(data, pos).equals("fmt ")) {
                fmt = pos;
                fmtSize = size;
            } else if (ascii(data, pos).equals("data")) {
                dataStart = pos + 8;
                // A data size larger than the bytes actually read is cut down to those bytes.
                dataSize = Math.min(size, data.length - dataStart);
                break;
            }
            // RIFF chunks are padded to an even length, so an odd size skips one more byte.
            pos += 8 + size + (size & 1);
        }
        if (fmt < 0 || dataStart < 0)
            throw new IOException("no fmt or data chunk");
        int byteRate = littleEndian(data, fmt + 16, 4);
        int blockAlign = littleEndian(data, fmt + 20, 2);
        // Offsets are rounded down to whole blocks so a cut never splits a sample frame. For
        // example, with byteRate 176400 and blockAlign 4, a start of 1.5 s gives 264600.
        long from = Math.min((long) (start * byteRate / blockAlign) * blockAlign, dataSize);
        long to = Math.min((long) (end * byteRate / blockAlign) * blockAlign, dataSize);
        int length = (int) (to - from);
        if (length <= 0)
            throw new IOException("range outside the file");
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after itself: "WAVE", the fmt chunk with its 8-byte
        // header, and the data chunk with its header.
        out.write(toLittleEndian(4 + 8 + fmtSize + 8 + length));
        out.write("WAVE".getBytes(StandardCharsets.US_ASCII));
        // The fmt chunk is copied unchanged, so the cut keeps the source's format; other chunks
        // are dropped.
        out.write(data, fmt, 8 + fmtSize);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        out.write(toLittleEndian(length));
        out.write(data, (int) (dataStart + from), length);
    }

    private static String ascii(byte[] data, int pos) {
        // Returns fewer than 4 characters near the end of the data, so comparisons there simply
        // fail.
        return new String(data, pos, Math.min(4, data.length - pos), StandardCharsets.US_ASCII);
    }

    private static int littleEndian(byte[] data, int pos, int bytes) {
        int value = 0;
        // Reads from the last byte to the first, so the lowest address ends up least significant.
        for (int i = bytes - 1; i >= 0; i--)
            value = value << 8 | (data[pos + i] & 0xff);
        return value;
    }

    private static byte[] toLittleEndian(int value) {
        // Writes the int lowest byte first, as the RIFF sizes require.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
