package com.welvirel.tl.player.edgemusic.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.welvirel.tl.player.edgemusic.Common;

import java.util.Objects;

/**
 * Acts on media button broadcasts. A second headset-hook or play/pause press within 500 ms of the
 * last handled press skips to the next track. Otherwise the key code is mapped to a playback command.
 */
public class HeadsetNotificationBroadcast extends BroadcastReceiver {

    /**
     * Elapsed-realtime milliseconds of the last press handled as a single press. It starts at 0,
     * so a first press is normally not taken as a double tap. Static, because each broadcast gets
     * a new receiver.
     */
    private static long lastMediaButtonTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {


            Common app = (Common) context.getApplicationContext();

            // A missing action, extras bundle or key event throws here, outside the try below, so
            // the exception leaves onReceive.
            if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent event = (KeyEvent) Objects.requireNonNull(intent.getExtras()).get(Intent.EXTRA_KEY_EVENT);


                // Key-up is dropped, so one press does not arrive as two within 500 ms.
                if (Objects.requireNonNull(event).getAction() != KeyEvent.ACTION_DOWN)
                    return;

                try {
                    int keyCode = event.getKeyCode();

                    long now = SystemClock.elapsedRealtime();
                    // a second hook or play/pause press within 500 ms counts as a double tap and
                    // skips to the next track
                    if (now - lastMediaButtonTime < 500L
                            && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                        // The timestamp is not updated on a double tap, so a third quick press
                        // also skips ahead.
                        app.getPlaybackController().playNext();
                    } else {
                        // The timestamp is set before the switch, so a key code that is not listed
                        // also arms the double-tap window.
                        lastMediaButtonTime = SystemClock.elapsedRealtime();
                        switch (keyCode) {
                            // The headset hook always starts playback and never toggles.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                app.getPlaybackController().resume();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                app.getPlaybackController().togglePlayback();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                app.getPlaybackController().playNext();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                app.getPlaybackController().resume();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                app.getPlaybackController().pause();
                                break;
                            // Stop pauses, so the current position is kept.
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                app.getPlaybackController().pause();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                app.getPlaybackController().playPrevious();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
