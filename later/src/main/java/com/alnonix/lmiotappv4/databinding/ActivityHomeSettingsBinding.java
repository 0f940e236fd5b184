/*
 * Gives typed access to the activity_home_settings layout: a root LinearLayout with a toolbar, a
 * background image, a gallery button, a name field and five text views. Both inflate overloads end
 * in bind, which looks up all nine children in a fixed order. The holder is built only when every
 * lookup succeeds; otherwise a NullPointerException names the first id not found.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binding for activity_home_settings: the views the code uses, each looked up by its id.
 */
public final class ActivityHomeSettingsBinding implements ViewBinding {
    /**
     * Returned by getRoot; the other fields are public, final and set once by bind.
     */
    private final LinearLayout rootView;
    public final AlnonixToolbar toolbar;
    public final ImageView backgroundIv;
    public final Button galleryBtn;
    public final EditText homeNameEt;
    public final TextView hostLayout;
    public final TextView hostNameTv;
    public final TextView hostIdTv;
    public final TextView userListLabelTv;
    public final TextView hostShareLabelTv;

    /**
     * Arguments are positional and five share the TextView type, so swapping two of them compiles
     * yet binds the wrong views.
     */
    private ActivityHomeSettingsBinding(LinearLayout rootView, AlnonixToolbar toolbar, ImageView backgroundIv, Button galleryBtn, EditText homeNameEt, TextView hostLayout, TextView hostNameTv, TextView hostIdTv, TextView userListLabelTv, TextView hostShareLabelTv) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.backgroundIv = backgroundIv;
        this.galleryBtn = galleryBtn;
        this.homeNameEt = homeNameEt;
        this.hostLayout = hostLayout;
        this.hostNameTv = hostNameTv;
        this.hostIdTv = hostIdTv;
        this.userListLabelTv = userListLabelTv;
        this.hostShareLabelTv = hostShareLabelTv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHomeSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters because attachToRoot is false; addView attaches,
        // so a true attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_home_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHomeSettingsBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block, skipping the return, with id left at the id
        // that failed.
        missingId:
        {
            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.background_iv;
            ImageView backgroundIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backgroundIv == null) break missingId;

            // Lookups run in this order, so if gallery_btn and host_id_tv are both absent the
            // message names gallery_btn.
            id = R.id.gallery_btn;
            Button galleryBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (galleryBtn == null) break missingId;

            id = R.id.home_name_et;
            EditText homeNameEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (homeNameEt == null) break missingId;

            // host_layout must resolve to a TextView, or this cast throws ClassCastException
            // rather than the missing-view error.
            id = R.id.host_layout;
            TextView hostLayout = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hostLayout == null) break missingId;

            id = R.id.host_name_tv;
            TextView hostNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hostNameTv == null) break missingId;

            id = R.id.host_id_tv;
            TextView hostIdTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hostIdTv == null) break missingId;

            id = R.id.user_list_label_tv;
            TextView userListLabelTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (userListLabelTv == null) break missingId;

            id = R.id.host_share_label_tv;
            TextView hostShareLabelTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hostShareLabelTv == null) break missingId;

            // Reached only after all nine lookups succeed; the root must be a LinearLayout for
            // this cast.
            return new ActivityHomeSettingsBinding((LinearLayout) rootView, toolbar, backgroundIv, galleryBtn, homeNameEt, hostLayout, hostNameTv, hostIdTv, userListLabelTv, hostShareLabelTv);
        }
        // getResourceName gives the readable name of the failing id, such as one ending in
        // id/home_name_et.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
