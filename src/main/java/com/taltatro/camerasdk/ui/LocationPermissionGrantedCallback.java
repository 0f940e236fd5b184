/*
 * Permission-granted action: once location permission is given, passes the listener's cameraCode
 * to its activity's checkLocationAndConfigure, continuing that screen's setup.
 */
package com.taltatro.camerasdk.ui;

import com.yanzhenjie.permission.Action;

import java.util.List;

class LocationPermissionGrantedCallback implements Action<List<String>> {
    final LocationPermissionListener listener;

    LocationPermissionGrantedCallback(LocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> data) {
        listener.activity.checkLocationAndConfigure(listener.cameraCode);
    }
}
