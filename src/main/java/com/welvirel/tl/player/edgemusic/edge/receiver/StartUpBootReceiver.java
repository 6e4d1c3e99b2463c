/*
 * After the device boots, starts the background service again, but only when the stored SERVICE_ON
 * setting is true. Each start waits one second on a Handler. Below Android O it first checks that
 * the service is not already running and starts it through a helper, while on O and later it
 * starts MainService as a foreground service. Exceptions raised during the check or the scheduling
 * are printed and swallowed.
 */
package com.welvirel.tl.player.edgemusic.edge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

public class StartUpBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            try {
                // The setting is compared case-insensitively. A missing setting reads as "", so the
                // service is not started.
                if (ShortcutStore.getString(context, "SERVICE_ON").equalsIgnoreCase("true")) {

                    Log.d("StartUpBootReceiver", "   hehe");

                    // From O on, a background start has to go through startForegroundService, and
                    // the service must then call startForeground promptly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                        if (ImageUtils.isServiceRunning(context, MainService.class)) {
                            return;
                        } else {
                            // This Handler binds to the main-thread looper the receiver runs on,
                            // so the start runs after onReceive has returned and outside the try
                            // block.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("StartUpBootReceiver", "   start service < O");
                                    ImageUtils.startService(context);
                                }
                            }, 1000);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.startForegroundService(new Intent(context, MainService.class));
                            }
                        }, 1000);

                    }
                }
            } catch (Exception exb) {
                exb.printStackTrace();
            }
        }
    }
}
