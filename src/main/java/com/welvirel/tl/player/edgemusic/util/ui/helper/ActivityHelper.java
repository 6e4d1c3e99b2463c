/*
 * Keeps references to one activity and one context between attach or init and release. release
 * drops both, so a finished screen is no longer reachable through this helper.
 */
package com.welvirel.tl.player.edgemusic.util.ui.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Holds a skin screen and its context from onCreate (attach, init) until the screen is left
 * (release).
 */
public class ActivityHelper {
    private Activity activity;
    private Context context;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        activity = null;
        context = null;
    }
}
