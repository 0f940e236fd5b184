/*
 * Handles the reply to a rename request from DeviceDetailActivity. On success it hides the wait
 * dialog, copies the new name into the activity's field and both name views, and records flag 1
 * with newName in the result. It then saves the row through RenameSaveAction and posts a
 * DeviceRename event. On failure it keeps the base handling and hides the wait dialog.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.app.Activity;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRename;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

class RenameCallback extends ErrorToastCallback<String> {
    final String name;
    final DeviceDetailActivity owner;

    /**
     * ownerName is the requested new name, not the device's current name.
     */
    RenameCallback(DeviceDetailActivity owner, String ownerName) {
        super();
        this.owner = owner;
        this.name = ownerName;
    }

    @Override
    public void onSuccess(String data, int errorCode, String errorContent) {
        owner.dismissLoading();
        owner.showToast(R.string.rename_success);
        owner.deviceName = name;
        owner.nameView.setText(name);
        owner.nameItemView.setText(name);
        owner.resultIntent.putExtra("flag", 1);
        owner.resultIntent.putExtra("newName", name);
        RxUtils.runDbWithLifecycle(owner, new RenameSaveAction(this));
        owner.setResult(Activity.RESULT_OK, owner.resultIntent);
        RxBus.getInstance().post(new DeviceRename(owner.deviceId, name));
    }

    @Override
    public void onFailure(int requestCode, String errorMessage) {
        super.onFailure(requestCode, errorMessage);
        owner.dismissLoading();
    }
}
