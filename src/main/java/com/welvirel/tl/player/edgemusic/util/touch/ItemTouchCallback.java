/*
 * Lets rows be dragged up and down and swiped toward start or end. Each move or swipe is passed to
 * the RecyclerView's adapter, which must implement ItemTouchAdapter or the cast fails. Rows that
 * implement ItemTouchViewHolder are told when a drag or swipe begins and after it ends; other rows
 * are left alone.
 */
package com.welvirel.tl.player.edgemusic.util.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Passes the drags and swipes of the support ItemTouchHelper to the list's ItemTouchAdapter and
 * ItemTouchViewHolder rows. Drags start from a row's handle, not from a long press.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Kept because onSwiped is not given the RecyclerView.
     */
    private final RecyclerView recyclerView;

    public ItemTouchCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // START and END follow the layout direction, so swipes work both ways in left-to-right and
        // right-to-left layouts.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        ((ItemTouchAdapter) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Always true, so ItemTouchHelper treats the row as having moved into the target slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ((ItemTouchAdapter) recyclerView.getAdapter()).onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state is a drag or a swipe starting. The idle call at the end passes a null
        // holder, which the instanceof check skips.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs after the interaction and its animation end, and super resets the row's
        // drawn offset before the row is told.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
