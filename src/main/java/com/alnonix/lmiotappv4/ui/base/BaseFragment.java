/*
 * Base for fragments that inflate getLayoutId once into rootView and keep it, calling initView on
 * every onCreateView. The Context from onAttach, or the container's context if onAttach has not
 * set one, backs the toast, dialog and preference helpers, which mirror BaseActivity's. The MQTT
 * server and decrypted user id are cached after the first non-empty read, while the host id is
 * read on each call. onDestroyView closes any loading dialog.
 */
package com.alnonix.lmiotappv4.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {
    private String userIdHash;
    private String mqttServer;
    protected View rootView;
    protected Context context;
    private MaterialDialog loadingDialog;

    public <T extends View> T findView(@IdRes int id) {
        // Needs rootView, which onCreateView sets before it calls initView.
        return rootView.findViewById(id);
    }

    public void showToast(@NonNull String message) {
        if (message.length() > 12) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public String getMqttServer() {
        if (TextUtils.isEmpty(mqttServer)) {
            mqttServer = PreferenceUtils.getString(context, "MQTT_SERVER_IP",
                    "mqtt.example:1883");
        }
        return mqttServer;
    }

    public String getUserIdHash() {
        if (TextUtils.isEmpty(userIdHash)) {
            String userId = PreferenceUtils.getString(context, "USER_ID", "");
            String mark = PreferenceUtils.getString(context, "HOST_MARK", "");
            userId = DesCryptoUtils.decrypt(userId, mark + mark.hashCode());
            userIdHash = userId;
        }
        return userIdHash;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void showWaitDialog() {
        // Shows a fixed message literal, where BaseActivity reads R.string.wait.
        showLoading("\u7a0d\u7b49");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the container's context when onAttach has not set one.
        if (context == null) {
            context = container.getContext();
        }

        // The inflated view is kept across onDestroyView, so when the view is recreated the same
        // rootView is returned and initView runs on it again.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(
                    getLayoutId(), container, false);
        }

        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the dialog reference together with the view, so the next showLoading builds a new
        // dialog.
        dismissLoading();
        loadingDialog = null;
        super.onDestroyView();
    }

    public void showLoading(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message);
        builder.canceledOnTouchOutside(false);
        builder.progress(true, 0);
        loadingDialog = builder.show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public String getHostId() {
        return PreferenceUtils.getString(context, "CURRENT_HOST_ID", "");
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
