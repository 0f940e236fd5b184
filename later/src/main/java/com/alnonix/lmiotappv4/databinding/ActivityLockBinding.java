/*
 * Binds the lock screen's label TextView and PatternLockView under a LinearLayout root. bind looks
 * up lock_label_tv and then pattern_lock_view, and builds the binding only if both exist;
 * otherwise it throws NullPointerException with the missing id's resource name.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.andrognito.patternlockview.PatternLockView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binding for activity_lock: the views the code uses, each looked up by its id.
 */
public final class ActivityLockBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Public final fields are set once by the private constructor and are non-null in any binding
     * that bind returns.
     */
    public final TextView lockLabelTv;
    public final PatternLockView patternLockView;

    private ActivityLockBinding(LinearLayout rootView, TextView lockLabelTv, PatternLockView patternLockView) {
        this.rootView = rootView;
        this.lockLabelTv = lockLabelTv;
        this.patternLockView = patternLockView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLockBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, then adds the root to parent itself when asked. attachToParent true with
     * a null parent fails at addView with NullPointerException.
     */
    public static ActivityLockBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLockBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.lock_label_tv;
            TextView lockLabelTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lockLabelTv == null) break missingId;

            id = R.id.pattern_lock_view;
            // Assigning the generic result to PatternLockView throws ClassCastException if the
            // view with this id is of a different type.
            PatternLockView patternLockView = (PatternLockView) ViewBindings.findChildViewById(rootView, id);
            if (patternLockView == null) break missingId;

            return new ActivityLockBinding((LinearLayout) rootView, lockLabelTv, patternLockView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
