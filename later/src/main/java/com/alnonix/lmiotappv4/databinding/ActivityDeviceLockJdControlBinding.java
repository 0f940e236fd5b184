/*
 * Gives the lock control screen typed access to the toolbar, seven text views and one RecyclerView
 * of activity_device_lock_jd_control. inflate hands the newly built tree to bind, which checks the
 * nine views in turn and builds the binding only when every one is present. This class carries no
 * nullability annotations, yet bind still never passes null to the constructor.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/** A JD lock bound over BLE: its actions, and the passwords the app keeps for it. */
public final class ActivityDeviceLockJdControlBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind fills it by casting the inflated root to LinearLayout.
     */
    private final LinearLayout rootView;
    public final AlnonixToolbar toolbar;
    public final TextView addPwdTv;
    public final TextView syncTv;
    public final TextView joinTv;
    public final TextView leaveTv;
    public final TextView removeRootTv;
    public final TextView removeNormalTv;
    public final TextView unbindTv;
    public final RecyclerView pwdListRv;

    /**
     * Private, so instances come only from bind after all nine lookups succeed. The fields are
     * final and never reassigned.
     */
    private ActivityDeviceLockJdControlBinding(LinearLayout rootView, AlnonixToolbar toolbar, TextView addPwdTv, TextView syncTv, TextView joinTv, TextView leaveTv, TextView removeRootTv, TextView removeNormalTv, TextView unbindTv, RecyclerView pwdListRv) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.addPwdTv = addPwdTv;
        this.syncTv = syncTv;
        this.joinTv = joinTv;
        this.leaveTv = leaveTv;
        this.removeRootTv = removeRootTv;
        this.removeNormalTv = removeNormalTv;
        this.unbindTv = unbindTv;
        this.pwdListRv = pwdListRv;
    }

    public static ActivityDeviceLockJdControlBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    public static ActivityDeviceLockJdControlBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the layout's own root comes back. addView then attaches
        // it when asked, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.activity_device_lock_jd_control, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDeviceLockJdControlBinding bind(View rootView) {
        int id;
        // A break jumps past the return with id holding the view that failed. The order runs from
        // toolbar through pwd_list_rv, so only the first missing view is named.
        missingId:
        {
            id = R.id.toolbar;
            AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.add_pwd_tv;
            TextView addPwdTv = ViewBindings.findChildViewById(rootView, id);
            if (addPwdTv == null) break missingId;
            id = R.id.sync_tv;
            TextView syncTv = ViewBindings.findChildViewById(rootView, id);
            if (syncTv == null) break missingId;
            id = R.id.join_tv;
            TextView joinTv = ViewBindings.findChildViewById(rootView, id);
            if (joinTv == null) break missingId;
            id = R.id.leave_tv;
            TextView leaveTv = ViewBindings.findChildViewById(rootView, id);
            if (leaveTv == null) break missingId;
            id = R.id.remove_root_tv;
            TextView removeRootTv = ViewBindings.findChildViewById(rootView, id);
            if (removeRootTv == null) break missingId;
            id = R.id.remove_normal_tv;
            TextView removeNormalTv = ViewBindings.findChildViewById(rootView, id);
            if (removeNormalTv == null) break missingId;
            id = R.id.unbind_tv;
            TextView unbindTv = ViewBindings.findChildViewById(rootView, id);
            if (unbindTv == null) break missingId;
            id = R.id.pwd_list_rv;
            RecyclerView pwdListRv = ViewBindings.findChildViewById(rootView, id);
            if (pwdListRv == null) break missingId;
            // The cast requires the layout root to be a LinearLayout; any other root throws
            // ClassCastException.
            return new ActivityDeviceLockJdControlBinding((LinearLayout) rootView, toolbar, addPwdTv, syncTv, joinTv, leaveTv, removeRootTv, removeNormalTv, unbindTv, pwdListRv);
        }
        // Turns the id into its resource name for the message, so a missing view is reported as a
        // NullPointerException and not as a null binding.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
