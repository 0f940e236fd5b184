package com.alnonix.lmiotappv4.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/*
 * Placeholder, not product code: stands for a class of a later issue so that the IR key sorting
 * screen (issue [locks-ir]) compiles before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/adapter/HomeSortAdapterItemMoveImpl.java,
 * which issue [hosts] brings into the build; delete this file when it does.
 * Only the members ui/activity/device/infrared_forwarder/InfraredForwarderAirSortActivity calls; it moves nothing.
 */
public class HomeSortAdapterItemMoveImpl extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        void onItemMoved(int oldPos, int newPos);

        void onItemRemoved(int pos);
    }

    public HomeSortAdapterItemMoveImpl(ItemMoveListener listener, int mode) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
