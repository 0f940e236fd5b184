/*
 * Turns the activity_pending_task layout into typed references. inflate builds the view tree and
 * hands its root to bind, and bind also serves a tree inflated elsewhere. Under that root, bind
 * finds the toolbar and then the list, and wraps them with the root. Both paths end in the same
 * checks, so a binding exists only when every view was found.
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
 * Binding for activity_pending_task: the views the code uses, each looked up by its id.
 */
public final class ActivityPendingTaskBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final AlnonixToolbar toolBar;
    public final RecyclerView recyclerView;

    private ActivityPendingTaskBinding(LinearLayout rootView, AlnonixToolbar toolBar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolBar = toolBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityPendingTaskBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always passed false, so parent only lends its layout params. The add happens
     * here and needs a non-null parent, or addView throws NullPointerException.
     */
    public static ActivityPendingTaskBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pending_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPendingTaskBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the view that was not found.
        // The cast of the root to LinearLayout runs last and throws ClassCastException for any
        // other root type.
        missingId:
        {
            id = R.id.tool_bar;
            AlnonixToolbar toolBar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolBar == null) break missingId;

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            return new ActivityPendingTaskBinding((LinearLayout) rootView, toolBar, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
