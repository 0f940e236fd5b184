/*
 * Handles the reply to a device import into an area and chains the scene import that follows it.
 * With no scenes to import, it closes the loading dialog on success and re-syncs devices, or shows
 * the failure through the base class. With scenes pending, both success and failure post a
 * SuccessReloadTask or FailureReloadTask on the fragment's importHandler, which imports the list
 * 500 ms later. The fragment's deviceSync field is shared and is created here if it is null.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;

import java.util.ArrayList;

class AreaImportCallback extends ErrorToastCallback<String> {
    final SecondAreaTaltatroFragment fragment;
    final ArrayList<AreaAllObject.Recv.Objects.Object> list;

    AreaImportCallback(SecondAreaTaltatroFragment fragment, ArrayList<AreaAllObject.Recv.Objects.Object> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onSuccess(String data, int code, String msg) {
        if (list.isEmpty()) {
            fragment.dismissLoading();
            if (fragment.deviceSync == null) {
                fragment.deviceSync = new DeviceSyncManager();
            }
            fragment.deviceSync.fetchDevices(fragment.getMqttServer(), fragment.getUserIdHash(), fragment.getHostId());
        } else {
            // Scenes are imported after 500 ms while the devices re-sync now, with the sync
            // manager created first if it is missing.
            fragment.importHandler.postDelayed(new SuccessReloadTask(this), 500);
            if (fragment.deviceSync == null) {
                fragment.deviceSync = new DeviceSyncManager();
            }
            fragment.deviceSync.fetchDevices(fragment.getMqttServer(), fragment.getUserIdHash(), fragment.getHostId());
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failed device import is reported only when no scenes follow. Otherwise the failure
        // goes unreported and the scene import still runs, and importScenes later closes the
        // loading dialog.
        if (list.isEmpty()) {
            fragment.dismissLoading();
            super.onFailure(code, msg);
        } else {
            fragment.importHandler.postDelayed(new FailureReloadTask(this), 500);
        }
    }
}
