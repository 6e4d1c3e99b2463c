/*
 * Forwards headset plug broadcasts to the app's service: state 0 goes to onHeadsetUnplugged and
 * state 1 to onHeadsetPlugged.
 */
package com.welvirel.tl.player.edgemusic.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvirel.tl.player.edgemusic.Common;

public class HeadsetPlugReceiver extends BroadcastReceiver {


    /**
     * Looked up again from the context on each broadcast, so it never holds an application object
     * from an earlier call.
     */
    private Common app;

    @Override
    public void onReceive(Context context, Intent intent) {

        app = (Common) context.getApplicationContext();

        String action = intent.getAction();

        // The sticky state sent on registering is no plug event, so it does not pause.
        if (action.equals("android.intent.action.HEADSET_PLUG") && !isInitialStickyBroadcast()) {

            // A broadcast without a "state" extra yields -1, which reaches the default case and
            // does nothing.
            int state = intent.getIntExtra("state", -1);
            Log.d("state", String.valueOf(state));
            switch (state) {
                case 0:
                    app.getService().onHeadsetUnplugged();
                    break;
                case 1:
                    app.getService().onHeadsetPlugged();
                    break;
                default:
                    break;
            }
        }
    }
}
