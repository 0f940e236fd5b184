/*
 * Acts as the positive button of the location-permission explanation dialog. It requests coarse
 * and fine location at runtime and hands the outcome to the granted and denied callbacks, each of
 * which receives this listener together with its stored activity and camera code.
 */
package com.taltatro.camerasdk.ui;

import android.Manifest;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yanzhenjie.permission.AndPermission;

class LocationPermissionListener implements MaterialDialog.SingleButtonCallback {
    final CameraAddQrActivity activity;
    final String cameraCode;

    LocationPermissionListener(CameraAddQrActivity activity, String cameraCode) {
        this.activity = activity;
        this.cameraCode = cameraCode;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        AndPermission
                .with(activity)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new LocationPermissionGrantedCallback(this))
                .onDenied(new LocationPermissionDeniedCallback(this))
                .start();
    }
}
