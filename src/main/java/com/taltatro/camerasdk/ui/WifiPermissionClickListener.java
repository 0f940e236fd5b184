/*
 * Positive-button handler of the location permission dialog. It carries the activity and the
 * camera SSID, asks AndPermission for coarse and fine location at runtime, and routes the outcome
 * to PermissionGrantedCallback or PermissionDeniedCallback, which read both fields back through
 * this listener.
 */
package com.taltatro.camerasdk.ui;

import android.Manifest;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yanzhenjie.permission.AndPermission;

class WifiPermissionClickListener implements MaterialDialog.SingleButtonCallback {

    final CameraAddActivity activity;
    final String ssid;

    WifiPermissionClickListener(CameraAddActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new PermissionGrantedCallback(this))
                .onDenied(new PermissionDeniedCallback(this))
                .start();
    }
}
