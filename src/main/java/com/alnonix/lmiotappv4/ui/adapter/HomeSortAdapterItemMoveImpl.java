/*
 * Drives drag-to-reorder and, in one mode, swipe-to-remove for a RecyclerView. Each gesture's
 * adapter positions are forwarded to an ItemMoveListener, which must update the data itself.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class HomeSortAdapterItemMoveImpl extends ItemTouchHelper.Callback {
    private ItemMoveListener listener;
    // 1: vertical drag with horizontal swipe to remove; otherwise drag in all directions, no swipe
    private int mode;

    public HomeSortAdapterItemMoveImpl(ItemMoveListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    public interface ItemMoveListener {
        void onItemMoved(int oldPos, int newPos);

        void onItemRemoved(int pos);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe is enabled in every mode, but only mode 1 supplies swipe directions, so the other
        // modes never swipe.
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(mode == 1 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, mode == 1 ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (null != listener) {
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move happened even when there is no listener,
        // so the listener must reorder the data to match.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Mode 2 ignores swipes; because that mode's swipe flags are zero, this return is a second
        // guard.
        if (mode == 2) {return;}
        if (null != listener) {
            listener.onItemRemoved(viewHolder.getAdapterPosition());
        }
    }
}
