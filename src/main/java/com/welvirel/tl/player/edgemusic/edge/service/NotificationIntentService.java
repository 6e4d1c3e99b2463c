/*
 * Handles one action on a background worker thread. It stops MainService, stores both service
 * flags as off so the settings read the tools as disabled, and then broadcasts so the settings UI
 * refreshes.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.app.IntentService;
import android.content.Intent;

import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

/**
 * Runs the stop button of MainService's notification: the edge tools go off as from the settings
 * switch, and the settings screen is told to show it.
 */
public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action, or a null intent, does nothing.
        if (intent != null && "stop_service".equals(intent.getAction())) {
            stopService(new Intent(getApplicationContext(), MainService.class));
            // Both flags are stored as the string "false", not as booleans. They are written
            // before the broadcast goes out, so a screen reacting to it reads the new values.
            ShortcutStore.putString(getApplicationContext(), "NOTI_SERVICE", "false");
            ShortcutStore.putString(getApplicationContext(), "SERVICE_ON", "false");
            getApplicationContext().sendBroadcast(new Intent("ACTION_UPDATE_SETTING_UI"));
        }
    }
}
