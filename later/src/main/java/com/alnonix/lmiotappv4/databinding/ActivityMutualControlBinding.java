/*
 * Binds the views of the activity_mutual_control layout. Either inflate method inflates the layout
 * without attaching it, adds it to the parent only when asked, and then hands it to bind. bind
 * looks up the recycler view and then the toolbar by id, and it either returns a binding holding
 * both or throws an exception naming the first id it could not find.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of activity_mutual_control. Neither child field is ever null once bind returns.
 */
public final class ActivityMutualControlBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final AlnonixToolbar toolbar;

    private ActivityMutualControlBinding(LinearLayout linearLayout, RecyclerView recyclerView, AlnonixToolbar alnonixToolbar) {
        this.rootView = linearLayout;
        this.recyclerView = recyclerView;
        this.toolbar = alnonixToolbar;
    }

    public static ActivityMutualControlBinding bind(View view) {
        // id is set again before each lookup, so the exception names the view that was missing: if
        // the recycler view is found but the toolbar is not, the message names R.id.toolbar.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.toolbar;
            AlnonixToolbar alnonixToolbar = (AlnonixToolbar) ViewBindings.findChildViewById(view, id);
            if (alnonixToolbar != null) {
                // The bound view itself becomes the root, so it must be a LinearLayout or the cast
                // throws.
                return new ActivityMutualControlBinding((LinearLayout) view, recyclerView, alnonixToolbar);
            }
        }
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    public static ActivityMutualControlBinding inflate(LayoutInflater layoutInflater) {
        // With no parent, the layout_ attributes on the layout's root element are not applied.
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityMutualControlBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing false here lets the parent supply only layout params; the view is added to the
        // parent just below. viewGroup must not be null when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.activity_mutual_control, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override 
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
