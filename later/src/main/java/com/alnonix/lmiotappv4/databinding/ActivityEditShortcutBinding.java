/*
 * Gives typed access to the activity_edit_shortcut layout: its root LinearLayout, app bar, list
 * and toolbar. Both inflate overloads hand the inflated root to bind, which resolves
 * appbar_layout, recycler_view and toolbar in that order. It builds the holder only when all three
 * exist and otherwise throws with the first missing id.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binding for activity_edit_shortcut: the views the code uses, each looked up by its id.
 */
public final class ActivityEditShortcutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final AppBarLayout appbarLayout;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    private ActivityEditShortcutBinding(LinearLayout rootView, AppBarLayout appbarLayout, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = rootView;
        this.appbarLayout = appbarLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root is neither attached nor given layout parameters by a
     * container.
     */
    public static ActivityEditShortcutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityEditShortcutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_edit_shortcut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityEditShortcutBinding bind(View rootView) {
        int id;
        // Breaking out of this labeled block skips the return, so reaching the throw means a
        // lookup failed and id holds its id.
        missingId:
        {
            id = R.id.appbar_layout;
            AppBarLayout appbarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appbarLayout == null) break missingId;

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            id = R.id.toolbar;
            // A view with id toolbar that is not an androidx Toolbar makes this cast throw
            // ClassCastException.
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            return new ActivityEditShortcutBinding((LinearLayout) rootView, appbarLayout, recyclerView, toolbar);
        }
        // For example, with appbar_layout present but recycler_view absent, the message ends in
        // id/recycler_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
