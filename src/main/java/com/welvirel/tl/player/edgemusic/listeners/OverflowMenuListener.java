/*
 * One callback, taking the tapped view to anchor the menu and its row.
 */
package com.welvirel.tl.player.edgemusic.listeners;

import android.view.View;

/**
 * Opens the popup menu of the row at the given position.
 */
public interface OverflowMenuListener {
    void showPopupMenu(View view, int position);
}
