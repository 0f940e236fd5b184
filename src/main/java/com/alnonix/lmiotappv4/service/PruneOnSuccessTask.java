/*
 * Runs on the UI thread after a successful upload and prunes old backups with the callback's
 * service and API.
 */
package com.alnonix.lmiotappv4.service;

import io.reactivex.functions.Action;

class PruneOnSuccessTask implements Action {
    final BackupUploadCallback callback;

    PruneOnSuccessTask(BackupUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.pruneOldBackups(callback.api);
    }
}
