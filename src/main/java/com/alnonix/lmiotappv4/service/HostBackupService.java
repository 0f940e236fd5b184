/*
 * Backs up the local host list to the cloud and then trims the stored backups. An intent supplies
 * the server IP and user ID for a CloudApi. The host rows are read and uploaded as a "host_list"
 * JSON backup, and BackupUploadCallback then calls pruneOldBackups whatever the upload result.
 * pruneOldBackups deletes one backup when five or more exist. The service stops itself after a
 * failed check or after any delete.
 */
package com.alnonix.lmiotappv4.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.HostBackup;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

public class HostBackupService extends IntentService {


    /**
     * The name given to IntentService labels its worker thread.
     */
    public HostBackupService() {
        super("com.alnonix.lmiotappv4.service.HostBackupService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // A null intent has no server or user extras, so nothing is done.
        if (intent == null) {
            return;
        }

        String serverIp = intent.getStringExtra("serverIp");
        String userId = intent.getStringExtra("userId");

        final CloudApi api = new CloudApi(serverIp, userId);

        // The upload is handed to the database scheduler, so onHandleIntent returns before it ends
        // and later steps run on runDb and callback threads.
        RxUtils.runDb(new Action() {
            @Override
            public void run() {
                uploadHostList(api);
            }
        });


    }

    @WorkerThread
    private void uploadHostList(final CloudApi api) {

        List<SceneConfig> configs = AppDatabase.getDatabase().getHostDao().getAll();
        // With no hosts, nothing is uploaded and the flow goes straight to pruning on the UI
        // thread.
        if (configs.isEmpty()) {
            RxUtils.runUi(new Action() {
                @Override
                public void run() {
                    pruneOldBackups(api);
                }
            });

            return;
        }

        List<HostBackup.HostBackupData> datas = new ArrayList<>();
        // Each SceneConfig row becomes one HostBackupData, using exactly the getter-to-setter
        // pairing below.
        for (SceneConfig item : configs) {
            HostBackup.HostBackupData data = new HostBackup.HostBackupData();
            data.setId(item.getName());
            data.setName(item.getScheme());
            data.setUserTypeCode(item.getIcon());
            data.setAccountCount(item.getPrefix());
            data.setHostIp(item.getOwner());
            datas.add(data);
        }

        HostBackup backup = new HostBackup();
        backup.setDate(DateUtils.getDateTime());
        backup.setType("host_list");
        backup.setVersion("10");
        backup.setData(datas);

        // Each upload gets a distinct name from the current millisecond, such as
        // "host_list_12345", and the callback continues into pruning.
        api.uploadBackup("host_list", "host_list_" + System.currentTimeMillis(), GsonUtil.getGson().toJson(backup), new BackupUploadCallback(HostBackupService.this, api));
    }

    /**
     * Package-visible and final so the prune tasks can call it. The success path deletes at most
     * one backup per call.
     */
    final void pruneOldBackups(final CloudApi api) {
        api.checkBackup("host_list", new ErrorToastCallback<CloudBackup.CheckRecv>() {
            @Override
            public void onFailure(int code, String message) {
                stopSelf();
            }

            @Override
            public void onSuccess(CloudBackup.CheckRecv entity, int code, String message) {

                if (entity != null &&
                        entity.getBackupList() != null) {
                    int count = entity.getBackupList().size();
                    // With five or more backups, the last entry is deleted; for example, with
                    // count 5 the entry at index 4 goes.
                    if (count >= 5) {
                        // A missing backup id is handled as a failure, which stops the service.
                        if (!TextUtils.isEmpty(entity.getBackupList().get(-1 + count).getBackupId())) {
                            deleteBackup(api, entity.getBackupList().get(-1 + count).getBackupId());
                        } else {
                            onFailure(code, message);
                        }
                    }
                } else {
                    onFailure(code, message);
                }
            }
        });
    }

    /**
     * Both outcomes of the delete stop the service.
     */
    private void deleteBackup(CloudApi api, String backupId) {
        api.deleteBackup(backupId, new ErrorToastCallback<String>() {
            @Override
            public void onFailure(int code, String message) {
                stopSelf();
            }

            @Override
            public void onSuccess(String result, int code, String message) {
                stopSelf();
            }
        });
    }

}
