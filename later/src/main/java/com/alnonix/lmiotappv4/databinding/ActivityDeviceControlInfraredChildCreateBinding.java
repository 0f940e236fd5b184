/*
 * Binds the activity_device_control_infrared_child_create layout, a ConstraintLayout root holding
 * a FragmentContainerView and a toolbar. The container field gives callers the view that hosts
 * fragments, and the toolbar field the screen's toolbar. inflate produces the view tree and bind
 * then checks that both children exist before any binding object is built, so every field of a
 * returned binding is non-null.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDeviceControlInfraredChildCreateBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final FragmentContainerView container;
    public final AlnonixToolbar toolbar;

    private ActivityDeviceControlInfraredChildCreateBinding(ConstraintLayout constraintLayout,
            FragmentContainerView fragmentContainerView, AlnonixToolbar alnonixToolbar) {
        this.rootView = constraintLayout;
        this.container = fragmentContainerView;
        this.toolbar = alnonixToolbar;
    }

    public static ActivityDeviceControlInfraredChildCreateBinding bind(View view) {
        int id = R.id.container;
        // findChildViewById searches beneath view rather than matching view itself, so the
        // container must be a descendant of the root passed in.
        FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
        if (fragmentContainerView != null) {
            id = R.id.toolbar;
            AlnonixToolbar alnonixToolbar = (AlnonixToolbar) ViewBindings.findChildViewById(view, id);
            if (alnonixToolbar != null) {
                return new ActivityDeviceControlInfraredChildCreateBinding((ConstraintLayout) view, fragmentContainerView,
                        alnonixToolbar);
            }
        }
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    public static ActivityDeviceControlInfraredChildCreateBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityDeviceControlInfraredChildCreateBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_device_control_infrared_child_create, viewGroup, false);
        if (attachToParent) {
            // Requires a non-null viewGroup when attachToParent is true; the root is added once,
            // since inflate above was told not to attach it.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
