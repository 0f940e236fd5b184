/*
 * Deletes a secondary area on the server through AreaApi, then clears the local Room data that
 * referenced it. removeSecondaryArea builds the API on first use from the three constructor
 * values. On server success it deletes the area row, blanks the area and host fields of the
 * matching devices and records, and posts HomeImport on RxBus. release ends the manager and should
 * be the last call.
 */
package com.alnonix.lmiotappv4.db;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import java.util.List;

import io.reactivex.functions.Action;

/**
 * Desc : 子区域管理
 */
public class AreaManager {

    /**
     * Holds the database jobs started after a successful server call, so release can cancel them.
     */
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private String appKey;
    private String token;
    private String homeId;

    /**
     * Built once by initApi and then reused; it stays null while any of the three values is empty.
     */
    private AreaApi areaApi;

    public AreaManager(String appKey, String token, String homeId) {
        this.appKey = appKey;
        this.token = token;
        this.homeId = homeId;
    }

    /**
     * 初始化API，参数齐全返回false，参数缺失返回true
     */
    private boolean initApi() {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(homeId)) {
            if (areaApi == null) {
                areaApi = new AreaApi(appKey, token, homeId);
            }
            return false;
        }
        return true;
    }

    /**
     * 退出管理
     */
    public void release() {
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }
        // After dispose, RxJava disposes any later addition at once, so the manager should not be
        // reused after release; clear afterwards only empties the container.
        disposables.dispose();
        disposables.clear();
    }

    /**
     * 删除二级区域
     */
    public void removeSecondaryArea(final String areaId, final IBaseCallback<String> callback) {
        if (initApi()) {
            // Missing values fail the caller at once with -1, and the server is never contacted.
            callback.onFailure(-1, "-30003");
            return;
        }

        areaApi.removeSecondaryArea(areaId, new ErrorToastCallback<String>() {

            @Override
            public void onSuccess(final String result, final int errCode, final String errMsg) {
                // Order matters inside this action: the area row is deleted first, then devices
                // and records are detached, and HomeImport is posted last so listeners that reload
                // see the finished writes.
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        // 更新中控区域
                        AppDatabase.getDatabase().getAreaDao().deleteById(homeId, areaId);
                        // 更新本地
                        clearLocalEntries(homeId, areaId);
                        // 通知更新二级区域数据
                        RxBus.getInstance().post(new HomeImport(homeId));
                    }
                }));
                // The caller is told of success right after the cleanup job is handed to
                // RxUtils.runDb, not from inside that job.
                callback.onSuccess(result, errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // The base ErrorToastCallback handling runs first, then the error is passed on to
                // the caller unchanged.
                super.onFailure(errCode, errMsg);
                callback.onFailure(errCode, errMsg);
            }

        });
    }

    /**
     * 清除本地数据中属于该二级区域的字段
     */
    @WorkerThread
    private void clearLocalEntries(String hostId, String areaId) {
        // hostId receives the home id from removeSecondaryArea. Matching devices get their primary
        // and secondary area ids and names set to empty strings rather than null, then are written
        // back in one saveAll. A null or empty result skips the write.
        List<DeviceDetail> devices = AppDatabase.getDatabase().getDeviceDao().findByKeysList(hostId, areaId);
        if (devices != null && devices.size() > 0) {
            for (DeviceDetail device : devices) {
                device.setPrimaryAreaId("");
                device.setPrimaryAreaName("");
                device.setSecondaryAreaId("");
                device.setSecondaryAreaName("");
            }
            int len = devices.size();
            DeviceDetail[] data = devices.toArray(new DeviceDetail[len]);
            AppDatabase.getDatabase().getDeviceDao().saveAll(data);
        }

        // Matching records are detached by blanking hostId, deviceId, zoneCode and dateCode, then
        // saved with a single updateAll call.
        List<RecordEntity> records = AppDatabase.getDatabase().getSceneDao().findBySecondaryArea(hostId, areaId);
        if (records != null && records.size() > 0) {
            for (RecordEntity record : records) {
                record.setHostId("");
                record.setDeviceId("");
                record.setZoneCode("");
                record.setDateCode("");
            }

            int len = records.size();
            RecordEntity[] data = records.toArray(new RecordEntity[len]);
            AppDatabase.getDatabase().getSceneDao().updateAll(data);
        }
    }

}
