/*
 * Turns the activity_device_lock_jd_list layout into a typed holder of its root and three child
 * views. Both inflate overloads end in bind, which looks the children up in a fixed order and
 * either builds the holder or throws on the first one it cannot find.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/** Binding for activity_device_lock_jd_list: the toolbar, and the locks in a list that pulls to refresh. */
public final class ActivityDeviceLockJdListBinding implements ViewBinding {
    /**
     * Exposed only through getRoot and typed LinearLayout, because bind casts the inflated root to
     * that class.
     */
    private final LinearLayout rootView;
    public final AlnonixToolbar toolbar;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    private ActivityDeviceLockJdListBinding(LinearLayout rootView, AlnonixToolbar toolbar, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Passes no parent, so the inflated root is not attached and gets no layout parameters from a
     * container.
     */
    public static ActivityDeviceLockJdListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDeviceLockJdListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, so parent only supplies layout parameters and
        // addView below does the attaching; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_device_lock_jd_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDeviceLockJdListBinding bind(View rootView) {
        // id is reassigned before each lookup, so the message below names the view that failed;
        // e.g. with the toolbar found but refresh_layout absent, the message ends in
        // id/refresh_layout.
        int id = R.id.toolbar;
        AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout != null) {
                id = R.id.recycler_view;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    return new ActivityDeviceLockJdListBinding((LinearLayout) rootView, toolbar, refreshLayout, recyclerView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
