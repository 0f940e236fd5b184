/*
 * Database step after a confirmed secondary area rename: writes the new name into the local row
 * for the presenter's current host.
 */
package com.alnonix.lmiotappv4.ui.fragment.presenter;

import com.alnonix.lmiotappv4.db.AppDatabase;

import io.reactivex.functions.Action;

class RenameSecondaryAction implements Action {

    final RenameSecondaryCallback callback;

    RenameSecondaryAction(RenameSecondaryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppDatabase.getDatabase().getAreaDao()
            .updateName(callback.presenter.hostId, callback.areaId, callback.areaName);
    }
}
