/*
 * Deletes one cloud backup on a background worker thread, one intent at a time. Each intent must
 * carry non-empty serverIp, userId and backupId extras, or it is skipped. It creates a CloudApi
 * for that server and user and asks it to delete the backup. When the service is destroyed, it
 * clears callback 137 on the last CloudApi it created.
 */
package com.alnonix.lmiotappv4.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.lmiotappv4.ApiCallback;

public class DeleteMoreHostBackupService extends IntentService {

    /**
     * Replaced on every handled intent, so onDestroy only reaches the CloudApi of the last intent.
     */
    private CloudApi cloudApi;

    public DeleteMoreHostBackupService() {
        super("DELETE_MORE_HOST_BACKUP_SERVICE");
    }

    @Override
    public void onDestroy() {
        if (null != cloudApi) {
            cloudApi.removeCallback(137);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(null == intent) return;
        String serverIp = intent.getStringExtra("serverIp");
        String userId = intent.getStringExtra("userId");
        String backupId = intent.getStringExtra("backupId");
        // A missing extra comes back as null, and TextUtils.isEmpty treats null and "" alike, so
        // either skips the request.
        if (TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(backupId)) {
            return;
        }
        cloudApi = new CloudApi(serverIp, userId);
        cloudApi.deleteBackup(backupId, new ApiCallback<>());
    }
}
