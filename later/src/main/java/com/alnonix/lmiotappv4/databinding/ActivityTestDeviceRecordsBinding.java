/*
 * Wraps the device-records layout. It either inflates the layout or takes a view tree that is
 * already inflated, finds two buttons, a list and the toolbar by id, and keeps typed references to
 * them. Both inflate overloads end in bind, so each entry point shares the same lookups and fails
 * the same way when a view is missing. Because the constructor is private, bind is the only way to
 * create an instance, and every view field of an instance is non-null.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTestDeviceRecordsBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Button autoBtn;
    public final Button deviceBtn;
    public final RecyclerView recyclerView;
    public final AlnonixToolbar toolbar;

    private ActivityTestDeviceRecordsBinding(ConstraintLayout rootView, Button autoBtn, Button deviceBtn, RecyclerView recyclerView, AlnonixToolbar toolbar) {
        this.rootView = rootView;
        this.autoBtn = autoBtn;
        this.deviceBtn = deviceBtn;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityTestDeviceRecordsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attach set to false, so parent only supplies layout
     * parameters. The view is then added by hand when attachToParent is true, which needs a
     * non-null parent. That add happens before bind runs, so a failed lookup leaves the view
     * already inside parent.
     */
    public static ActivityTestDeviceRecordsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_test_device_records, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each step sets id before its lookup, so a break leaves id holding the first missing view in
     * lookup order. For example, if the device button is absent, the return is skipped and the
     * exception names device_btn.
     */
    public static ActivityTestDeviceRecordsBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.auto_btn;
            Button autoBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (autoBtn == null) break missingId;

            id = R.id.device_btn;
            Button deviceBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (deviceBtn == null) break missingId;

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            return new ActivityTestDeviceRecordsBinding((ConstraintLayout) rootView, autoBtn, deviceBtn, recyclerView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
