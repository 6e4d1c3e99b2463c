/*
 * Handles taps on the playback notification. An intent with an "INDEX" extra plays the song at
 * that position, but only while the service runs. Any other intent is matched by its action string
 * to next, pause, previous or stopping the service.
 */
package com.welvirel.tl.player.edgemusic.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvirel.tl.player.edgemusic.Common;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private Common app;

    @Override
    public void onReceive(final Context context, Intent intent) {

        app = (Common) context.getApplicationContext();

        // INDEX is checked first and returns, so an intent that carries it is never also handled
        // by its action.
        if (intent.hasExtra("INDEX")) {
            if (app.isServiceRunning()) {
                app.getService().playSongAt(intent.getExtras().getInt("INDEX"));
            }
            return;
        }
        try {
            String action = intent.getAction();
            // Matching ignores case, and an unknown action falls through every branch and does
            // nothing.
            if (action.equalsIgnoreCase("com.welvirel.tl.player.edgemusic.action.NEXT")) {
                app.getService().playNext();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.player.edgemusic.action.PAUSE")) {
                app.getService().pause();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.player.edgemusic.action.PREVIOUS")) {
                app.getService().playPrevious();
            } else if (action.equalsIgnoreCase("com.welvirel.tl.player.edgemusic.action.STOP")) {
                app.getService().stopSelf();
            }
        } catch (Exception ignored) {
        }
    }
}
