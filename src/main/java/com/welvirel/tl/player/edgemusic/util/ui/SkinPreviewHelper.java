/*
 * Sets the window background of the held activity to the skin drawable. attach replaces the
 * activity, so apply acts on the most recent one and needs it to be non-null.
 */
package com.welvirel.tl.player.edgemusic.util.ui;

import android.app.Activity;

import com.welvirel.tl.player.edgemusic.R;

/**
 * Gives a skin screen the default skin background (R.drawable.skin_bg) behind its content.
 */
public class SkinPreviewHelper {
    private Activity activity;

    public SkinPreviewHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        activity.getWindow().setBackgroundDrawableResource(R.drawable.skin_bg);
    }
}
