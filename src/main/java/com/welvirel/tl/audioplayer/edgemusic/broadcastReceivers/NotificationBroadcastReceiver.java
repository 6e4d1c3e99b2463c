/*
 * Turns notification actions into playback calls: an INDEX extra plays that queue position through
 * the playback service, and otherwise the action string picks next, toggle, previous or stopping
 * the service.
 */
package com.welvirel.tl.audioplayer.edgemusic.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvirel.tl.audioplayer.edgemusic.Common;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private Common app;

    @Override
    public void onReceive(Context context, Intent intent) {
        app = (Common) context.getApplicationContext();
        // INDEX is checked first and returns, so such an intent's action is never read, and the
        // intent is dropped when the service is not running.
        if (intent.hasExtra("INDEX")) {
            if (app.isPlaybackServiceRunning())
                app.getPlaybackService().playAtIndex(intent.getExtras().getInt("INDEX"));
            return;
        }

        // A null action makes equalsIgnoreCase throw, and that error, like any failure in the
        // calls below, is swallowed by the empty catch.
        try {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.welvirel.tl.audioplayer.edgemusic.action.NEXT")) {
                app.getPlaybackManager().playNext();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.audioplayer.edgemusic.action.PAUSE")) {
                // The PAUSE action toggles, so it also resumes playback.
                app.getPlaybackManager().togglePlayback();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.audioplayer.edgemusic.action.PREVIOUS")) {
                app.getPlaybackManager().playPrevious();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.audioplayer.edgemusic.action.STOP")) {
                app.getPlaybackService().stopSelf();
            }
        } catch (Exception ignored) {
        }
    }
}
