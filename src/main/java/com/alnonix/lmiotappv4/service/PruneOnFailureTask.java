/*
 * Runs on the UI thread after a failed upload and prunes old backups with the callback's service
 * and API.
 */
package com.alnonix.lmiotappv4.service;

import io.reactivex.functions.Action;

class PruneOnFailureTask implements Action {
    final BackupUploadCallback callback;

    PruneOnFailureTask(BackupUploadCallback backupUploadCallback) {
        this.callback = backupUploadCallback;
    }

    @Override
    public void run() {
        callback.service.pruneOldBackups(callback.api);
    }
}
