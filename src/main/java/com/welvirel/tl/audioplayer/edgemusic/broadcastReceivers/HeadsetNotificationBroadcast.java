/*
 * Handles media-button broadcasts by mapping each key-down event to a call on the application's
 * playback manager. A headset-hook or play/pause press that comes soon after the previous handled
 * key becomes a skip to the next track instead. The time of the last handled key is kept in
 * lastKeyTime, which every non-skip key-down updates.
 */
package com.welvirel.tl.audioplayer.edgemusic.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.welvirel.tl.audioplayer.edgemusic.Common;

import java.util.Objects;

public class HeadsetNotificationBroadcast extends BroadcastReceiver {

    /**
     * Elapsed-realtime timestamp of the last key that was not turned into a skip; it starts at 0,
     * so the first press counts as a single press.
     */
    private long lastKeyTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Common app = ((Common) context.getApplicationContext());

        if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) Objects.requireNonNull(intent.getExtras()).get(Intent.EXTRA_KEY_EVENT);

            // Only key-down events pass, so a press and its matching key-up are counted once.
            if (Objects.requireNonNull(event).getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            try {
                // A second headset-hook or play/pause press within 500 ms skips to the next track
                if (SystemClock.elapsedRealtime() - lastKeyTime < 500 && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                        || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    app.getPlaybackManager().playNext();
                    return;
                }
                // Not reached after a skip, so rapid presses keep chaining: a press at 1000 ms
                // sets it, one at 1300 skips, and one at 1450 also skips because 1450 - 1000 <
                // 500. Any other key updates it too, so NEXT at 1000 followed by play/pause at
                // 1200 skips twice.
                lastKeyTime = SystemClock.elapsedRealtime();

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        app.getPlaybackManager().togglePlayback();
                        break;

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        app.getPlaybackManager().play();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        app.getPlaybackManager().pause();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        app.getPlaybackManager().pause();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        app.getPlaybackManager().playNext();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        app.getPlaybackManager().playPrevious();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
