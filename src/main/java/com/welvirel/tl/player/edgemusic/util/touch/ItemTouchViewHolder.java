/*
 * ItemTouchCallback calls these at the start of a drag or swipe and after it ends.
 */
package com.welvirel.tl.player.edgemusic.util.touch;

/**
 * A row that shows when it is picked up for a drag or swipe and when it is let go.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
