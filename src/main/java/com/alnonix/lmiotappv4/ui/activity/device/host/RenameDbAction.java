/*
 * Final step of a rename: writes the accepted name into the stored host row, then posts a
 * HomeNewName event with the host id, new name and home id, all reached through the result and
 * input callbacks back to the activity.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeNewName;
import com.alnonix.lmiotappv4.db.AppDatabase;

import io.reactivex.functions.Action;

class RenameDbAction implements Action {

    final RenameResultCallback resultCallback;

    RenameDbAction(RenameResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        AppDatabase.getDatabase().getHostDao().updateName(
                resultCallback.inputCallback.activity.hostId,
                resultCallback.newName);
        RxBus.getInstance().post(new HomeNewName(
                resultCallback.inputCallback.activity.hostId,
                resultCallback.newName,
                resultCallback.inputCallback.activity.homeId
        ));
    }
}
