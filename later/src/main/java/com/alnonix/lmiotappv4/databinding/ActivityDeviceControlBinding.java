/*
 * Gives typed access to the activity_device_control layout: a back ImageView and a FrameLayout
 * container under a ConstraintLayout root. bind looks up the back image first and the container
 * second, keeping in id the ID last looked up so a failure reports the view that was missing;
 * inflate builds the tree and then calls bind.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDeviceControlBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView deviceControlBackIv;
    public final FrameLayout deviceControlContainer;

    private ActivityDeviceControlBinding(ConstraintLayout constraintLayout, ImageView imageView,
            FrameLayout frameLayout) {
        this.rootView = constraintLayout;
        this.deviceControlBackIv = imageView;
        this.deviceControlContainer = frameLayout;
    }

    public static ActivityDeviceControlBinding bind(View view) {
        int id = R.id.device_control_back_iv;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.device_control_container;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
                return new ActivityDeviceControlBinding((ConstraintLayout) view, imageView, frameLayout);
            }
        }
        // Only reached when a lookup returned null; with the image found and the container absent,
        // the message names device_control_container.
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    public static ActivityDeviceControlBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent and false, the inflated root gets no parent layout parameters and is
        // left detached; the caller must add getRoot() to a view hierarchy itself.
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityDeviceControlBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_device_control, viewGroup, false);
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
