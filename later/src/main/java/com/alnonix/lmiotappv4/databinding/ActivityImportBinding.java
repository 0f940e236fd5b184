/*
 * Wraps the import screen's LinearLayout root together with its toolbar and RecyclerView, so
 * callers get them as fields. bind checks both ids under the root and throws NullPointerException
 * naming the first one it cannot find. The inflate overloads create the tree and hand it to bind.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binding for activity_import: the views the code uses, each looked up by its id.
 */
public final class ActivityImportBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final AlnonixToolbar toolbar;
    public final RecyclerView recyclerView;

    private ActivityImportBinding(LinearLayout rootView, AlnonixToolbar toolbar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityImportBinding inflate(LayoutInflater inflater) {
        // Same as the three-argument form with no parent, which leaves the root without
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    public static ActivityImportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, since addView below performs the attach exactly once.
        View root = inflater.inflate(R.layout.activity_import, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityImportBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            // Reached only with both views found. rootView must be a LinearLayout, or the cast
            // throws ClassCastException.
            return new ActivityImportBinding((LinearLayout) rootView, toolbar, recyclerView);
        }
        // The name, of the form package:id/recycler_view, makes the message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
