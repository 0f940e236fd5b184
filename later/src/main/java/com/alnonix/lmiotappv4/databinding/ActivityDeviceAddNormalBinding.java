/*
 * Gives typed access to the views of the activity_device_add_normal layout. Either inflate
 * overload builds the view tree and passes its root to bind. bind looks up each required child by
 * ID and stores all five, plus the root, in final fields. A binding exists only when every
 * required child was found; otherwise bind throws and nothing is returned.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;
import com.alnonix.lmiotappv4.widget.RippleView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDeviceAddNormalBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, so bind requires that view to be a
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final TextView countTv;
    public final FrameLayout deviceShowLayout;
    public final RippleView rippleView;
    public final TextView titleTv;
    public final AlnonixToolbar toolbar;

    private ActivityDeviceAddNormalBinding(ConstraintLayout rootView, TextView countTv, FrameLayout deviceShowLayout,
            RippleView rippleView, TextView titleTv, AlnonixToolbar toolbar) {
        this.rootView = rootView;
        this.countTv = countTv;
        this.deviceShowLayout = deviceShowLayout;
        this.rippleView = rippleView;
        this.titleTv = titleTv;
        this.toolbar = toolbar;
    }

    public static ActivityDeviceAddNormalBinding bind(View view) {
        // id always holds the ID of the lookup just made, so when a branch fails the exception
        // below names the first missing view, not a later one.
        int id = R.id.count_tv;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.device_show_layout;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
                id = R.id.ripple_view;
                RippleView rippleView = (RippleView) ViewBindings.findChildViewById(view, id);
                if (rippleView != null) {
                    id = R.id.title_tv;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView2 != null) {
                        id = R.id.toolbar;
                        AlnonixToolbar alnonixToolbar = (AlnonixToolbar) ViewBindings.findChildViewById(view, id);
                        if (alnonixToolbar != null) {
                            return new ActivityDeviceAddNormalBinding((ConstraintLayout) view, textView, frameLayout, rippleView, textView2, alnonixToolbar);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; for example, if count_tv is found but
        // device_show_layout is not, id is R.id.device_show_layout and the message ends in that
        // resource's full name, of the form package:id/device_show_layout.
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    public static ActivityDeviceAddNormalBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityDeviceAddNormalBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_device_add_normal, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
