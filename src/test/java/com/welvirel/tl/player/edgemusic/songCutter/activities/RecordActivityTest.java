/*
 * Checks that the record button starts a MediaRecorder on the microphone, writing into the public
 * Music directory. The shown time must advance, and a second click must release the recorder and
 * pass the file to the media scanner.
 */
package com.welvirel.tl.player.edgemusic.songCutter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /** Robolectric's MediaRecorder writes no sound: the test shows what the activity asked of it. */
    @Test
    public void startAndStopRecordsFromTheMicrophoneIntoTheMusicFolder() {
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The permission is granted before the click, so the click records.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.record_button).performClick();
        // The activity keeps its recorder in a private field, read here by reflection.
        ShadowMediaRecorder recorder = shadowOf(ReflectionHelpers.<MediaRecorder>getField(screen, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File file = new File(recorder.getOutputPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), file.getParentFile());

        // 3500 ms of looper time must show as "0:03", so part seconds are dropped and time is
        // shown as minutes:seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0:03", ((TextView) screen.findViewById(R.id.record_time)).getText().toString());

        screen.findViewById(R.id.record_button).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // The saved file's path must be among the paths passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }
}
