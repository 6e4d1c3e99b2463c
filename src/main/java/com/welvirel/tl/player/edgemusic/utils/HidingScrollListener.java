/*
 * Picks a callback by the sign of dy. Positive dy (content moving up as the list scrolls down)
 * hides, negative shows, and zero, as after a layout pass, calls neither.
 */
package com.welvirel.tl.player.edgemusic.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that tells when a list scrolls down (onHide) and up (onShow).
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onHide();

    public abstract void onShow();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            onHide();
        } else if (dy < 0) {
            onShow();
        }
    }
}
