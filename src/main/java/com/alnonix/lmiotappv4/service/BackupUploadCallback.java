/*
 * Handles the outcome of a host-list backup upload. Success and failure both post a task to the UI
 * thread that asks HostBackupService to prune old backups through the same CloudApi.
 */
package com.alnonix.lmiotappv4.service;

import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

class BackupUploadCallback extends ErrorToastCallback<CloudBackup.UploadRecv> {

    /**
     * Package-visible so the two prune tasks can reach the service and API instance.
     */
    final HostBackupService service;
    final CloudApi api;

    BackupUploadCallback(HostBackupService service, CloudApi api) {
        this.service = service;
        this.api = api;
    }

    @Override
    public void onFailure(int code, String message) {
        RxUtils.runUi(new PruneOnFailureTask(this));
    }

    @Override
    public void onSuccess(CloudBackup.UploadRecv entity, int code, String message) {
        RxUtils.runUi(new PruneOnSuccessTask(this));
    }

}
