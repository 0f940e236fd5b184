/*
 * Binds the create-user screen's toolbar, icon image, type spinner and name field to fields under
 * a LinearLayout root. bind is the single path to an instance: both inflate overloads end there,
 * and it throws instead of returning a partial binding when any of the four ids is absent.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binding for activity_host_users_create: the views the code uses, each looked up by its id.
 */
public final class ActivityHostUsersCreateBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final AlnonixToolbar toolbar;
    public final ImageView userIconIv;
    public final Spinner userTypeSpinner;
    public final EditText userNameEt;

    private ActivityHostUsersCreateBinding(LinearLayout rootView, AlnonixToolbar toolbar, ImageView userIconIv, Spinner userTypeSpinner, EditText userNameEt) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.userIconIv = userIconIv;
        this.userTypeSpinner = userTypeSpinner;
        this.userNameEt = userNameEt;
    }

    @Override
    public LinearLayout getRoot() {
        // Narrows the ViewBinding View return type to LinearLayout.
        return rootView;
    }

    public static ActivityHostUsersCreateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is always inflated detached. addView is the only attach step and needs a non-null
     * parent.
     */
    public static ActivityHostUsersCreateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_host_users_create, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHostUsersCreateBinding bind(View rootView) {
        int id;
        // Lookups run in the order toolbar, user_icon_iv, user_type_spinner, user_name_et, and the
        // break at the first null leaves id on that entry. For example, without user_type_spinner
        // the first two succeed and the message names user_type_spinner.
        missingId:
        {
            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.user_icon_iv;
            ImageView userIconIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (userIconIv == null) break missingId;

            id = R.id.user_type_spinner;
            Spinner userTypeSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (userTypeSpinner == null) break missingId;

            id = R.id.user_name_et;
            EditText userNameEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (userNameEt == null) break missingId;

            // The cast throws ClassCastException if the given view is not a LinearLayout, even
            // after all four lookups succeeded.
            return new ActivityHostUsersCreateBinding((LinearLayout) rootView, toolbar, userIconIv, userTypeSpinner, userNameEt);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
