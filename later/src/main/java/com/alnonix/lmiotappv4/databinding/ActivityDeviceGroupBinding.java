/*
 * Binds the activity_device_group layout: a ConstraintLayout root with a SwipeRefreshLayout, a
 * RecyclerView and a toolbar. bind checks the three children in that order (refresh layout, list,
 * toolbar) and stops at the first one not found, throwing with its resource name; only when all
 * three exist does it build the binding. inflate builds the view tree and routes it through the
 * same checks, so an instance from either path has all fields non-null.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDeviceGroupBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView rv;
    public final AlnonixToolbar toolbar;

    private ActivityDeviceGroupBinding(ConstraintLayout constraintLayout, SwipeRefreshLayout swipeRefreshLayout,
            RecyclerView recyclerView, AlnonixToolbar alnonixToolbar) {
        this.rootView = constraintLayout;
        this.refreshLayout = swipeRefreshLayout;
        this.rv = recyclerView;
        this.toolbar = alnonixToolbar;
    }

    public static ActivityDeviceGroupBinding bind(View view) {
        // The order of these checks decides which ID is reported: if both rv and toolbar are
        // absent, id stops at R.id.rv and the message names rv only.
        int id = R.id.refresh_layout;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, id);
        if (swipeRefreshLayout != null) {
            id = R.id.rv;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = R.id.toolbar;
                AlnonixToolbar alnonixToolbar = (AlnonixToolbar) ViewBindings.findChildViewById(view, id);
                if (alnonixToolbar != null) {
                    return new ActivityDeviceGroupBinding((ConstraintLayout) view, swipeRefreshLayout, recyclerView, alnonixToolbar);
                }
            }
        }
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    public static ActivityDeviceGroupBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityDeviceGroupBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_device_group, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the same root instance on every call; it is the view bind received.
        return this.rootView;
    }
}
