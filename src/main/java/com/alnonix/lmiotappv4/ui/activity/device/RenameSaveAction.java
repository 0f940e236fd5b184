/*
 * Database step that runs after a successful rename: it writes the new name into the activity's
 * loaded row and saves that row with insertDevices.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import io.reactivex.functions.Action;

class RenameSaveAction implements Action {
    final RenameCallback callback;

    RenameSaveAction(RenameCallback callback){
        this.callback=callback;
    }

    @Override
    public void run() {
        callback.owner.deviceEntity.setDeviceName(callback.name);
        AppDatabase.getInstance().deviceDao().insertDevices(new DeviceDetail[]{callback.owner.deviceEntity});
    }
}
