/*
 * Inflates or binds the item_rv_device_lock_jd_pwd row layout and holds its LinearLayout root and
 * six required children: an icon, three text views and two buttons. Inflating goes through bind.
 * bind finds each child by id in the order listed and throws a NullPointerException naming the
 * first id not found. It carries no nullability annotations, so the nullness of the inflater,
 * parent and root is left to the caller.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/** A password of a JD lock: its kind, its time, freeze and remove. */
public final class ItemRvDeviceLockJdPwdBinding implements ViewBinding {
    /**
     * Reached only through getRoot.
     */
    private final LinearLayout rootView;
    public final ImageView iconIv;
    public final TextView nameTv;
    public final TextView idTv;
    public final TextView timeTv;
    public final Button freezeBtn;
    public final Button removeBtn;

    /**
     * Only bind calls this, after every lookup has returned non-null.
     */
    private ItemRvDeviceLockJdPwdBinding(LinearLayout rootView, ImageView iconIv, TextView nameTv, TextView idTv, TextView timeTv, Button freezeBtn, Button removeBtn) {
        this.rootView = rootView;
        this.iconIv = iconIv;
        this.nameTv = nameTv;
        this.idTv = idTv;
        this.timeTv = timeTv;
        this.freezeBtn = freezeBtn;
        this.removeBtn = removeBtn;
    }

    public static ItemRvDeviceLockJdPwdBinding inflate(LayoutInflater inflater) {
        // With a null parent the row root's XML layout params are not generated; the
        // three-argument form with a real parent and false gives them.
        return inflate(inflater, null, false);
    }

    public static ItemRvDeviceLockJdPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the row root itself; attachToParent true
        // adds it by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_rv_device_lock_jd_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemRvDeviceLockJdPwdBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out with id set to that child's id. For example, a missing
        // time_tv leaves id as R.id.time_tv, and freeze_btn and remove_btn are never looked up.
        missingId:
        {
            id = R.id.icon_iv;
            ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
            if (iconIv == null) break missingId;
            id = R.id.name_tv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) break missingId;
            id = R.id.id_tv;
            TextView idTv = ViewBindings.findChildViewById(rootView, id);
            if (idTv == null) break missingId;
            id = R.id.time_tv;
            TextView timeTv = ViewBindings.findChildViewById(rootView, id);
            if (timeTv == null) break missingId;
            id = R.id.freeze_btn;
            Button freezeBtn = ViewBindings.findChildViewById(rootView, id);
            if (freezeBtn == null) break missingId;
            id = R.id.remove_btn;
            Button removeBtn = ViewBindings.findChildViewById(rootView, id);
            if (removeBtn == null) break missingId;
            // The cast requires the row root to be a LinearLayout, otherwise a ClassCastException
            // is thrown after all lookups succeed.
            return new ItemRvDeviceLockJdPwdBinding((LinearLayout) rootView, iconIv, nameTv, idTv, timeTv, freezeBtn, removeBtn);
        }
        // The resource name is looked up only on this failing path, so a successful bind never
        // reads resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
