/*
 * Wraps a settings layout. It finds a back image, three switches, a filter button, a view named
 * line and a list by id, and stores them next to the ConstraintLayout root. Unlike the other
 * bindings here it has no toolbar field, and line is kept as a plain View because bind applies no
 * cast to it. Instances come only from bind, which both inflate overloads call after inflating the
 * layout. If any of the seven views is missing, bind throws instead of returning.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alnonix.lmiotappv4.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTestMonitorDateReportSettingsBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView backIv;
    public final SwitchCompat deviceAddSwitch;
    public final Button deviceFilterAllBtn;
    public final SwitchCompat deviceRemoveSwitch;
    public final SwitchCompat deviceStatusSwitch;
    /**
     * line is typed as View, so any view type with this id is accepted. A caller that needs a more
     * specific type has to cast it.
     */
    public final View line;
    public final RecyclerView recyclerView;

    private ActivityTestMonitorDateReportSettingsBinding(ConstraintLayout rootView, ImageView backIv, SwitchCompat deviceAddSwitch, Button deviceFilterAllBtn, SwitchCompat deviceRemoveSwitch, SwitchCompat deviceStatusSwitch, View line, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.backIv = backIv;
        this.deviceAddSwitch = deviceAddSwitch;
        this.deviceFilterAllBtn = deviceFilterAllBtn;
        this.deviceRemoveSwitch = deviceRemoveSwitch;
        this.deviceStatusSwitch = deviceStatusSwitch;
        this.line = line;
        this.recyclerView = recyclerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityTestMonitorDateReportSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the root is added to parent before bind runs, so a failed
     * lookup still leaves the view in parent. A null parent with true fails at addView.
     */
    public static ActivityTestMonitorDateReportSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_test_monitor_date_report_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in this order: back_iv, device_add_switch, device_filter_all_btn,
     * device_remove_switch, device_status_switch, line, recycler_view. The first null ends the
     * search. For example, if only line is absent, the message names line after five successful
     * lookups.
     */
    public static ActivityTestMonitorDateReportSettingsBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.back_iv;
            ImageView backIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backIv == null) break missingId;

            id = R.id.device_add_switch;
            SwitchCompat deviceAddSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (deviceAddSwitch == null) break missingId;

            id = R.id.device_filter_all_btn;
            Button deviceFilterAllBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (deviceFilterAllBtn == null) break missingId;

            id = R.id.device_remove_switch;
            SwitchCompat deviceRemoveSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (deviceRemoveSwitch == null) break missingId;

            id = R.id.device_status_switch;
            SwitchCompat deviceStatusSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (deviceStatusSwitch == null) break missingId;

            id = R.id.line;
            // There is no cast here, so absence is the only way this lookup can fail; it can never
            // throw ClassCastException.
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) break missingId;

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            return new ActivityTestMonitorDateReportSettingsBinding((ConstraintLayout) rootView, backIv, deviceAddSwitch, deviceFilterAllBtn, deviceRemoveSwitch, deviceStatusSwitch, line, recyclerView);
        }
        // id still holds the value from the failing lookup, because each step assigns it before
        // searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
