/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served by any
 * registry): listener.OnItemChildClickListener, a child-view click handed to
 * onSimpleItemChildClick.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener {

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
