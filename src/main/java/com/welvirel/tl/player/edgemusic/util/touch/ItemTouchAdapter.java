/*
 * Both methods take adapter positions taken from the dragged or swiped row.
 */
package com.welvirel.tl.player.edgemusic.util.touch;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
