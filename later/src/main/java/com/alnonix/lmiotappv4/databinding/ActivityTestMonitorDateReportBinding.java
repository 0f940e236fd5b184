/*
 * Wraps the monitor report test layout. It inflates the layout or accepts an existing tree, finds
 * four buttons (clear, pause, setting, share), a list and the toolbar by id, and holds them in
 * public final fields. inflate delegates to bind, so a missing view fails the same way from either
 * entry point, with a NullPointerException that carries the view's resource name.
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

public final class ActivityTestMonitorDateReportBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Button clearBtn;
    public final Button pauseBtn;
    public final RecyclerView recyclerView;
    public final Button settingBtn;
    public final Button shareBtn;
    public final AlnonixToolbar toolbar;

    private ActivityTestMonitorDateReportBinding(ConstraintLayout rootView, Button clearBtn, Button pauseBtn, RecyclerView recyclerView, Button settingBtn, Button shareBtn, AlnonixToolbar toolbar) {
        this.rootView = rootView;
        this.clearBtn = clearBtn;
        this.pauseBtn = pauseBtn;
        this.recyclerView = recyclerView;
        this.settingBtn = settingBtn;
        this.shareBtn = shareBtn;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityTestMonitorDateReportBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is passed to the inflater only for layout parameters. When attachToParent is true,
     * the root is added to parent before bind runs, so if a lookup fails the view has already been
     * placed in parent.
     */
    public static ActivityTestMonitorDateReportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_test_monitor_date_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a binding only when all six views resolve. Otherwise it throws a
     * NullPointerException naming the first missing id, in this order: clear, pause, recycler
     * view, setting, share, toolbar.
     */
    public static ActivityTestMonitorDateReportBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.clear_btn;
            Button clearBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (clearBtn == null) break missingId;

            id = R.id.pause_btn;
            Button pauseBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (pauseBtn == null) break missingId;

            // Other layouts use the same recycler_view id. The lookup is scoped to rootView, so
            // the match comes from this tree only.
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            id = R.id.setting_btn;
            Button settingBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (settingBtn == null) break missingId;

            id = R.id.share_btn;
            Button shareBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (shareBtn == null) break missingId;

            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            // The root cast throws ClassCastException if the given view is not a ConstraintLayout,
            // even after every child has been found.
            return new ActivityTestMonitorDateReportBinding((ConstraintLayout) rootView, clearBtn, pauseBtn, recyclerView, settingBtn, shareBtn, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
