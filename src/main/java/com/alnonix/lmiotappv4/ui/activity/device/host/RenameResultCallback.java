/*
 * Handles the host's reply to a rename. On success it shows a toast, updates the activity's name
 * view and hostName field, and runs RenameDbAction for the database write and the event. It then
 * sets RESULT_OK with a newName extra while the screen stays open. On failure it runs the base
 * error handling, then dismisses any loading.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.app.Activity;
import android.content.Intent;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

class RenameResultCallback extends ErrorToastCallback<String> {

    final RenameInputCallback inputCallback;
    final String newName;

    RenameResultCallback(RenameInputCallback inputCallback, String newName) {
        this.inputCallback = inputCallback;
        this.newName = newName;
    }

    @Override
    public void onSuccess(String s, int msgId, String msg) {
        inputCallback.activity.showToast(R.string.rename_success);
        inputCallback.activity.hostNameText.setText(newName);
        inputCallback.activity.hostName = newName;
        RxUtils.runDbWithLifecycle(inputCallback.activity, new RenameDbAction(this));
        Intent intent = new Intent();
        intent.putExtra("newName", newName);
        inputCallback.activity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onFailure(int msgId, String msg) {
        super.onFailure(msgId, msg);
        inputCallback.activity.dismissLoading();
    }
}
