/*
 * Handles a refused location permission request started by WifiPermissionClickListener by showing
 * a toast and closing the activity that asked.
 */
package com.taltatro.camerasdk.ui;

import com.yanzhenjie.permission.Action;

import java.util.List;

class PermissionDeniedCallback implements Action<List<String>> {

    final WifiPermissionClickListener listener;

    PermissionDeniedCallback(WifiPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> data) {
        listener.activity.showToast("未能获取权限");
        listener.activity.finish();
    }
}
