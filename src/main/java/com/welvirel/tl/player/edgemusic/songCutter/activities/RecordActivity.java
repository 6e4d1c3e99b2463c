/*
 * Records microphone audio as AAC in an MPEG-4 file under the public music folder. One button
 * starts and stops recording, depending on whether a recorder exists. A self-reposting runnable
 * updates the elapsed time every second while recording. Stopping releases the recorder and either
 * scans the file into the media library or deletes it. onDestroy stops any recording that is still
 * running.
 */
package com.welvirel.tl.player.edgemusic.songCutter.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records from the microphone into a new file in the music folder, with start/stop and the elapsed
 * time. The finished recording is scanned into the media library.
 */
public class RecordActivity extends AppCompatActivity {

    /**
     * Non-null exactly while recording; the button's click handler relies on this to choose
     * between start and stop.
     */
    private MediaRecorder recorder;
    /**
     * The current output file, set to null when a failed stop deletes it.
     */
    private File file;
    /**
     * An elapsedRealtime value, so the timer is not affected by changes to the wall clock.
     */
    private long startTime;
    private TextView timeText;
    private Button button;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms until stopRecording removes it from the handler.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Passes the elapsed milliseconds; for example, 65000 after 65 seconds.
            timeText.setText(Common.formatDuration((int) (SystemClock.elapsedRealtime() - startTime)));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        setTitle(R.string.record_title);

        timeText = findViewById(R.id.record_time);
        button = findViewById(R.id.record_button);
        // When permission is missing, recording starts later from the permission callback instead
        // of on this tap.
        button.setOnClickListener(v -> {
            if (recorder != null)
                stopRecording();
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                startRecording();
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, RECORD_AUDIO, decides whether to start; the request code is not
        // compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startRecording();
    }

    private void startRecording() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        // The name comes from the local time to the second; Locale.US keeps the digits in Latin
        // script.
        file = new File(folder, "Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releases the recorder and resets the field so that the next tap tries to start again
            // rather than stop.
            recorder.release();
            recorder = null;
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing begins only after start succeeded, and the first post shows the time at once.
        startTime = SystemClock.elapsedRealtime();
        handler.post(ticker);
        button.setText(R.string.record_stop);
    }

    private void stopRecording() {
        // Stops the ticker first so it does not keep rewriting the time after recording ends.
        handler.removeCallbacks(ticker);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the empty file is then useless
            file.delete();
            file = null;
        }
        recorder.release();
        recorder = null;
        button.setText(R.string.record_start);
        // Only a kept recording is scanned and announced.
        if (file != null) {
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            Toast.makeText(this, getString(R.string.record_saved, file.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen while recording finishes the file and frees the microphone.
        if (recorder != null)
            stopRecording();
        super.onDestroy();
    }
}
