/*
 * Continues camera Wi-Fi setup after location permission is granted, checking location services
 * for the SSID held by the listener.
 */
package com.taltatro.camerasdk.ui;

import com.yanzhenjie.permission.Action;

import java.util.List;

class PermissionGrantedCallback implements Action<List<String>> {

    final WifiPermissionClickListener listener;

    PermissionGrantedCallback(WifiPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> data) {
        listener.activity.checkLocationAndConnect(listener.ssid);

    }
}
