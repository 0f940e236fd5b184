/*
 * Keeps device data and alarms in step with host reports for as long as the service runs. On its
 * first start it subscribes to five HostReportMsgApi event streams and routes each event. Added or
 * removed devices go to DeviceSyncManager, lock unlock requests and sensor reports go to
 * SensorAlarmManager, and state changes go to the device table. All subscriptions share one
 * CompositeDisposable that onDestroy disposes. Every database write runs through RxUtils.runDb,
 * off the main thread.
 */
package com.alnonix.lmiotappv4.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceZigbeeUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRequestUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.SensorAlarmManager;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class AlarmService1 extends Service {


    /**
     * Shared error handler for every subscription; without an onError consumer, RxJava would
     * report a stream error as OnErrorNotImplementedException instead of logging it.
     */
    private final Consumer<Throwable> errorLogger = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.e(throwable);
        }
    };


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Clients can only start this service; any bindService call fails with this exception.
        throw new RuntimeException("Not Support bind to this service");
    }

    /**
     * Besides holding the subscriptions, its size acts as the "already subscribed" test in
     * onStartCommand.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        // Cancels every event subscription so no handler runs against a destroyed service.
        disposables.dispose();
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, but subscriptions are added to disposables only once.
        // All of them are released together in onDestroy.
        if (disposables.size() == 0) {
            subscribeToDeviceEvents();
        }
        // Returns Service's default start result, which asks the system to recreate the service if
        // it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the database scheduler and applies the on/off and online values before merging the
     * full JSON snapshot.
     */
    private void handleDeviceState(final DeviceStateRecv recv) {
        RxUtils.runDb(new Action() {
            @Override
            public void run() {

                String sid = recv.getId();
                String onoff = recv.getOnOrOff();
                // Falls back to status when onOrOff is empty; for example, onOrOff "" and status
                // "1" writes "1", and if both are empty the on/off column is left alone.
                if (TextUtils.isEmpty(onoff)) {
                    onoff = recv.getStatus();
                }
                if (!TextUtils.isEmpty(onoff)) {
                    AppDatabase.getDatabase().getDeviceDao().updateOnOff(sid, onoff);
                }

                String online = recv.getOnline();
                if (!TextUtils.isEmpty(online)) {
                    AppDatabase.getDatabase().getDeviceDao().updateOnline(sid, online);
                }

                // Runs inside the same runDb task, which meets mergeDeviceState's worker-thread
                // requirement.
                mergeDeviceState(recv);
            }
        });
    }

    private void subscribeToDeviceEvents() {
        HostReportMsgApi api = new HostReportMsgApi();


        disposables.add(api.onDeviceAdd2Host()
                .subscribe(new Consumer<DeviceAdd2HostRecv>() {
                    @Override
                    public void accept(DeviceAdd2HostRecv recv) {
                        // An event with a null or empty config list is dropped, since both
                        // branches read from it.
                        if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                            return;
                        }
                        // Opcode "d" removes only the device named by the first config entry; any
                        // other opcode inserts every entry.
                        if (TextUtils.equals(recv.getOpCode(), "d")) {
                            saveDevice(recv.getHostId(), recv.getConfig().get(0).getId());
                        } else {
                            saveDevices(recv.getHostId(), recv.getConfig());
                        }
                    }
                }, errorLogger));


        disposables.add(api.onNBLockRequestUnLock()
                .subscribe(new Consumer<NBLockRequestUnlockRecv>() {
                    @Override
                    public void accept(NBLockRequestUnlockRecv recv) {
                        // NB locks are identified by objId, whereas the Zigbee handler below
                        // passes the device id.
                        SensorAlarmManager.getInstance()
                                .launchNbLock(AlarmService1.this, recv.getObjId(), recv.getHostId());
                    }
                }, errorLogger));

        disposables.add(api.onZigbeeLockRequestUnLock()
                .subscribe(new Consumer<DeviceZigbeeUnlockRecv>() {
                    @Override
                    public void accept(DeviceZigbeeUnlockRecv recv) {
                        SensorAlarmManager.getInstance()
                                .launchZigbeeLock(AlarmService1.this, recv.getId(), recv.getHostId());
                    }
                }, errorLogger));

        disposables.add(api.onSensorReport()
                .subscribe(new Consumer<DeviceSensorReportRecv>() {
                    @Override
                    public void accept(DeviceSensorReportRecv recv) {

                        SensorAlarmManager.getInstance()
                                .handleSensorAlarm(AlarmService1.this, recv.getHostId(), recv.getId(), recv.getZoneStatus(), false);

                    }
                }, errorLogger));


        disposables.add(api.onDeviceStateChange()
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv deviceStateRecv) {
                        // Guards the state handler, which reads fields of the event on a
                        // background thread.
                        if (deviceStateRecv == null) {
                            return;
                        }
                        handleDeviceState(deviceStateRecv);
                    }
                }, errorLogger));

    }

    /**
     * Each device is written in its own runDb task. Unset columns get empty strings rather than
     * null, and createDate is stamped with the current date-time.
     */
    private void saveDevices(final String hostId, List<DeviceAdd2HostRecv.AddDevice> config) {

        StringBuilder sb = new StringBuilder();
        int size = config.size();
        for (int index = 0; index < size; index++) {

            final DeviceAdd2HostRecv.AddDevice device = config.get(index);
            sb.append(device.getName());
            if (index != size - 1) {
                sb.append("\n");
            }

            // Each device gets its own database task that captures the final loop variable, so the
            // inserts may finish after this method has returned.
            RxUtils.runDb(new Action() {
                @Override
                public void run() {

                    DeviceDetail e = new DeviceDetail();
                    e.setDeviceId(device.getId());
                    e.setDeviceName(device.getName());
                    e.setDeviceType(device.getType());
                    e.setZoneId(device.getZoneCode());
                    e.setStatus("");
                    e.setOnline(device.getOnline());
                    e.setOnNet(device.getOnNet());
                    e.setCommunicationMode(device.getCommunicationMode());
                    e.setDateCode(device.getDateCode());
                    e.setHardwareVersion("");
                    e.setSoftwareVersion("");
                    e.setStackVersion("");
                    e.setManufacturerName("");
                    e.setModelId("");
                    e.setRssi("");
                    e.setMac(device.getMac());
                    e.setEp(device.getEp());
                    e.setPrimaryAreaId("");
                    e.setPrimaryAreaName("");
                    e.setSecondaryAreaId("");
                    e.setSecondaryAreaName("");
                    e.setCreateDate(DateUtils.getDateTime());
                    e.setHostId(hostId);

                    DeviceSyncManager.insertDevice(e);
                }
            });
        }
    }


    /**
     * Only deviceId and hostId are filled, and removeDevice receives just these. Both ids must be
     * non-empty or nothing is removed.
     */
    private void saveDevice(final String hostId, String deviceId) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(hostId)) {
            return;
        }

        DeviceDetail detail = new DeviceDetail();
        detail.setDeviceId(deviceId);
        detail.setHostId(hostId);

        DeviceSyncManager.removeDevice(detail);
    }

    /**
     * Merges the stored device JSON with the new state, where keys present in the serialized new
     * state win and the other old keys are kept. For example, old
     * {"id":"a","name":"Lamp","online":"1"} and new {"id":"a","online":"0"} save
     * {"id":"a","online":"0","name":"Lamp"}.
     */
    @WorkerThread
    private void mergeDeviceState(DeviceStateRecv newState) {
        final String sid = newState.getId();
        String oldJson = AppDatabase.getDatabase().getDeviceDao().getDeviceJson(sid);

        if (TextUtils.isEmpty(oldJson)) {
            // With no stored JSON, seeds an object holding only the id so the merge below still
            // has an object to read.
            oldJson = String.format("{\"id\":\"%s\"}", sid);
        }

        // getAsJsonObject throws if the stored text is valid JSON but not an object.
        JsonObject old = JsonParser.parseString(oldJson).getAsJsonObject();

        JsonObject newStateJson = GsonUtil.getGson().toJsonTree(newState).getAsJsonObject();

        for (String key : old.keySet()) {
            if (newStateJson.has(key)) {
                continue;
            }
            newStateJson.add(key, old.get(key));
        }

        // Replaces the stored JSON for this id with the merged result.
        AppDatabase.getDatabase().getDeviceDao().saveDeviceJson(sid, GsonUtil.getGson().toJson(newStateJson));

    }

}
