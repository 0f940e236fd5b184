package com.taltatro.mqtt.sdk.api;

import androidx.annotation.NonNull;

import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.taltatro.mqtt.sdk.BaseApi;

/**
 * The cloud's backups (cloud topic, cloud session).
 */
public final class CloudApi extends BaseApi {

    /**
     * The account's backups of one kind (7002 -> 136), oldest first.
     *
     * @param type the kind, e.g. "host_list"
     * @return the request's id
     */
    public static long getBackupDataList(@NonNull String type, @NonNull IBaseCallback<CloudBackup.CheckRecv> callback) {
        long id = publish("", "7002", new CloudBackup.CheckPublish(getUserId(), type));
        return addCallback(136, id, callback, getCallbackType(CloudBackup.CheckRecv.class));
    }

    /**
     * Deletes one backup (7003 -> 137).
     *
     * @return the request's id
     */
    public static long deleteBackupData(@NonNull String backupId, @NonNull IBaseCallback<String> callback) {
        long id = publish("", "7003", new CloudBackup.DeletePublish(backupId));
        return addCallback(137, id, callback, getCallbackType(String.class));
    }
}
