/*
 * Keeps the local device table for one host in step with the device lists the MQTT SDK returns,
 * and offers single-row helpers for adding, removing and updating devices. fetchDevices starts a
 * callback chain: first the main device list, then infrared sub-devices spliced in after their
 * forwarders, then the Wi-Fi cloud list unless publishing, and finally syncDevices, which upserts
 * every row, deletes rows that vanished and refreshes home items. The three loaded flags are
 * shared by the whole chain and decide which groups of old rows may be deleted. Completion is
 * reported through RxBus events that callers pick up with the observe methods.
 */
package com.alnonix.lmiotappv4.db;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesStateComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance methods share the SDK API objects, the loaded flags and the disposable set. A second
 * fetchDevices call made before the first chain finishes resets the same flags that the first
 * chain still reads.
 */
public class DeviceSyncManager {
    
    /**
     * Holds the subscriptions of saveDeviceStates and syncDevices so release can cancel them; the
     * static helpers hand their Disposable to the caller instead and are not tracked here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    
    private DeviceBaseApi deviceApi;
    private InfraredForwarderApi infraredApi;
    
    /**
     * Set true only when the main device list call succeeds; removeStaleDevices deletes ordinary
     * rows only while it is true.
     */
    private boolean deviceListLoaded = false;
    /**
     * True when the infrared list call succeeds or when no forwarder needs one; it stays false if
     * the main list came back without config, so infrared sub-device rows are then kept.
     */
    private boolean infraredLoaded = false;
    /**
     * True only after the Wi-Fi list call succeeds; the publish path never makes that call, so
     * camera and Wi-Fi rows survive a publish sync.
     */
    private boolean wifiListLoaded = false;
    
    /**
     * Drops the SDK callbacks and cancels tracked work. Because the set is disposed and not merely
     * cleared, RxJava disposes anything added to it later at once, so this instance's syncing and
     * state saving stop working after release.
     */
    public void release() {
        if (infraredApi != null) {
            infraredApi.removeAllCallbacks();
        }
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        disposables.dispose();
        disposables.clear();
    }
    
    public static Disposable removeDevice(@NonNull DeviceDetail detail) {
        return Observable.just(detail)
                .compose(RxUtils.executorTransformer())
                .subscribe(deviceDetail -> {
                    String deviceId = deviceDetail.getDeviceId();
                    AppDatabase.getDatabase().getDeviceDao().deleteById(deviceId);
                    // Sub-devices carry the parent's id followed by "-"
                    List<DeviceDetail> deviceDetailList = AppDatabase.getDatabase().getDeviceDao().getDevicesLike(deviceId + "-%");
                    for (DeviceDetail device : deviceDetailList) {
                        AppDatabase.getDatabase().getDeviceDao().deleteById(device.getDeviceId());
                    }
                    // The events are posted only after all deletes, so listeners that read the
                    // table see the device and its sub-devices already gone.
                    RxBus.getInstance().post(new DeviceRemove(deviceId, deviceDetail.getMac()));
                    RxBus.getInstance().post(new HomeImport(deviceDetail.getHostId()));
                }, throwable -> Logger.e(throwable, "removeDevice"));
    }
    
    /**
     * Upserts one device keyed by device id and host id, the same way syncDevices does for a whole
     * list, and posts HomeImport for its host even when nothing was written.
     */
    public static Disposable insertDevice(@NonNull DeviceDetail detail) {
        return Observable.just(detail)
                .compose(RxUtils.executorTransformer())
                .subscribe(deviceDetail -> {
                    String hostId = deviceDetail.getHostId();
                    String deviceId = deviceDetail.getDeviceId();
                    Integer deviceCount = AppDatabase.getDatabase().getDeviceDao().countById(deviceId, hostId);
                    // The existing entity id is carried over so an update does not overwrite it. If
                    // the count is positive but no row is found, nothing is written.
                    if (deviceCount > 0) {
                        DeviceDetail temp = AppDatabase.getDatabase().getDeviceDao().findDevice(hostId, deviceId);
                        if (temp != null) {
                            deviceDetail.setEntityId(temp.getEntityId());
                            AppDatabase.getDatabase().getDeviceDao().update(deviceDetail);
                        }
                    } else {
                        AppDatabase.getDatabase().getDeviceDao().insert(new DeviceDetail[]{deviceDetail});
                    }
                    RxBus.getInstance().post(new HomeImport(deviceDetail.getHostId()));
                }, throwable -> Logger.e(throwable, "insertDevice"));
    }
    
    @SuppressLint("CheckResult")
    public static Disposable updateRssi(String deviceId, String rssi) {
        return Observable.just(deviceId)
                .compose(RxUtils.executorTransformer())
                .subscribe(s -> {
                    AppDatabase.getDatabase().getDeviceDao().updateRssi(s, rssi);
                }, throwable -> Logger.e(throwable, "updateRssi"));
    }
    
    @SuppressLint("CheckResult")
    private void saveDeviceStates(List<DeviceState.State> stateList) {
        disposables.add(Observable.just(stateList)
                .compose(RxUtils.executorTransformer())
                .subscribe(new Consumer<List<DeviceState.State>>() {
                    @Override
                    public void accept(List<DeviceState.State> stateList) {
                        for (DeviceState.State state : stateList) {
                            String deviceId = state.getId();
                            String status = state.getStatus();
                            // An empty or null status leaves the stored status as it was.
                            if (!TextUtils.isEmpty(status)) {
                                AppDatabase.getDatabase().getDeviceDao().updateStatus(deviceId, status);
                            }
                            int rssi = state.getRssi();
                            // Rssi is written for every state, turning an int such as -60 into the
                            // string "-60".
                            AppDatabase.getDatabase().getDeviceDao().updateRssi(deviceId, String.valueOf(rssi));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "insertDeviceStates");
                    }
                }));
    }
    
    @NonNull
    private static List<DeviceList.Recv.Device> convertWifiDevices(@NonNull List<WifiDevice> wifiList) {
        List<DeviceList.Recv.Device> wifiDevices = new ArrayList<>();
        for (WifiDevice wifiDevice : wifiList) {
            DeviceList.Recv.Device device = new DeviceList.Recv.Device();
            device.setDeviceId(wifiDevice.getDeviceId());
            device.setDeviceName(wifiDevice.getDeviceName());
            device.setDeviceType(wifiDevice.getDeviceType());
            device.setStatus(wifiDevice.getDeviceState());
            device.setCommunicationMode("wifi_cloud");
            device.setZoneId("");
            device.setHostId(wifiDevice.getHostId());
            wifiDevices.add(device);
        }
        return wifiDevices;
    }
    
    @NonNull
    public static DeviceList.Recv.Device convertInfraredDevice(@NonNull InfraredDevice infraredDevice) {
        DeviceList.Recv.Device device = new DeviceList.Recv.Device();
        String typeIdStr = infraredDevice.getTypeId();
        
        if (typeIdStr.contains("default_device")) {
            device.setDeviceType("it_subdev_0");
        } else {
            String typeId = typeIdStr.split("#")[0];
            device.setDeviceType("it_subdev_" + typeId);
        }
        
        device.setHostId(infraredDevice.getHostId());
        device.setDeviceId(infraredDevice.getDeviceId() + "-" + typeIdStr);
        device.setDeviceName(infraredDevice.getTypeName());
        device.setCommunicationMode("infrared_child");
        device.setZoneId("");
        device.setCreateDate(infraredDevice.getDateTime());
                
        return device;
    }
    
    /**
     * Creates the shared device API or points it at the given server, user and host, then asks for
     * the states of the given serial numbers.
     */
    public void fetchDevicesState(@NonNull String serverIp, @NonNull String username, @NonNull String hostId, @NonNull List<String> serialNumbers) {
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(serverIp, username, hostId);
        } else {
            deviceApi.setMqttServerIp(serverIp);
            deviceApi.setUserId(username);
            deviceApi.setHostId(hostId);
        }
        
        deviceApi.getDevicesState(serialNumbers, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String message) {
                List<DeviceState.State> stateList = recv.getStateList();
                GetDevicesStateComplete event = new GetDevicesStateComplete(hostId);
                
                // On success the event always carries hostId; the state list is attached only when
                // non-empty. saveDeviceStates only schedules its writes, so listeners may get the
                // event before the database holds the new states.
                if (stateList != null && !stateList.isEmpty()) {
                    saveDeviceStates(stateList);
                    event.setStateList(stateList);
                    RxBus.getInstance().post(event);
                } else {
                    RxBus.getInstance().post(event);
                }
            }
            
            @Override
            public void onFailure(int code, String message) {
                // A failure posts the event with a null host id, which is how listeners tell it
                // apart from a success.
                GetDevicesStateComplete event = new GetDevicesStateComplete(null);
                RxBus.getInstance().post(event);
            }
        });
    }

    /**
     * Stream of the GetDevicesStateComplete events that fetchDevicesState posts on RxBus.
     */
    public Observable<GetDevicesStateComplete> observeDevicesStateComplete() {
        return RxBus.getInstance().toObservable(GetDevicesStateComplete.class);
    }
    
    public void fetchDevices(@NonNull String serverIp, @NonNull String username, @NonNull String hostId) {
        fetchDevices(serverIp, username, hostId, false);
    }
    
    /**
     * Starts a full sync for one host; any empty argument makes it return without fetching or
     * posting anything. With isPublish true the Wi-Fi cloud list is skipped. The list created here
     * is the one each later step appends to and syncDevices finally stores.
     */
    public void fetchDevices(@NonNull String serverIp, @NonNull String username, @NonNull String hostId, boolean isPublish) {
        if (TextUtils.isEmpty(serverIp)) return;
        if (TextUtils.isEmpty(username)) return;
        if (TextUtils.isEmpty(hostId)) return;
        
        List<DeviceList.Recv.Device> allDevices = new ArrayList<>();
        
        // Resetting the flags first means a step that fails or is skipped leaves its group of old
        // rows undeleted.
        deviceListLoaded = false;
        infraredLoaded = false;
        wifiListLoaded = false;
        
        loadDeviceList(allDevices, serverIp, username, hostId, isPublish);
    }
    
    /**
     * First step of the chain. A config list goes on to mergeInfraredDevices; a null config or a
     * failure skips the infrared step and goes straight to the Wi-Fi list or, when publishing, to
     * syncDevices, leaving infraredLoaded false.
     */
    private void loadDeviceList(List<DeviceList.Recv.Device> allDevices, String serverIp, String username, String hostId, boolean isPublish) {
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(serverIp, username, hostId);
        } else {
            deviceApi.setMqttServerIp(serverIp);
            deviceApi.setUserId(username);
            deviceApi.setHostId(hostId);
        }
        
        deviceApi.getDeviceList(new ErrorToastCallback<DeviceList.Recv>() {
            @Override
            public void onSuccess(DeviceList.Recv recv, int code, String message) {
                deviceListLoaded = true;
                if (recv.getConfig() != null) {
                    for (DeviceList.Recv.Device device : recv.getConfig()) {
                        // The host id is only read back for certain subtypes in toDeviceEntity;
                        // other rows take the default host id.
                        device.setHostId(hostId);
                    }
                    allDevices.addAll(recv.getConfig());
                    mergeInfraredDevices(allDevices, serverIp, username, hostId, isPublish);
                } else {
                    if (!isPublish) {
                        loadWifiDeviceList(allDevices, serverIp, username, hostId);
                    } else {
                        wifiListLoaded = false;
                        syncDevices(hostId, toDeviceEntities(allDevices, hostId));
                    }
                }
            }
            
            @Override
            public void onFailure(int code, String message) {
                // A failed main list keeps ordinary rows from being deleted, while the sync that
                // follows is fed only by the Wi-Fi list or by nothing.
                deviceListLoaded = false;
                if (!isPublish) {
                    loadWifiDeviceList(allDevices, serverIp, username, hostId);
                } else {
                    wifiListLoaded = false;
                    syncDevices(hostId, toDeviceEntities(allDevices, hostId));
                }
            }
        });
    }
    
    @SuppressLint("CheckResult")
    private void mergeInfraredDevices(List<DeviceList.Recv.Device> allDevices, String serverIp, String username, String hostId, boolean isPublish) {
        java.util.Map<String, Integer> infraredInsertIndexMap = new java.util.HashMap<>();
        java.util.Set<String> hasPowerDeviceIdSet = new java.util.HashSet<>();
        
        for (int i = 0, size = allDevices.size(); i < size; i++) {
            DeviceList.Recv.Device device = allDevices.get(i);
            String deviceId = device.getDeviceId();
            String deviceType = device.getDeviceType();
            String zoneId = device.getZoneId();
            
            boolean isInfraredForwarder = DeviceTypeUtils.getInstant().isInfraredForwarder(deviceType + zoneId);
            boolean isSupportPower = DeviceTypeUtils.getInstant().supportPower(deviceType + zoneId);
            
            if (isInfraredForwarder && !isSupportPower) {
                infraredInsertIndexMap.put(deviceId, i);
            }
            if (isSupportPower) {
                hasPowerDeviceIdSet.add(deviceId);
            }
        }
        
        // With no such forwarder the infrared request is not sent, and infraredLoaded is set true
        // so stale infrared rows can still be deleted.
        if (infraredInsertIndexMap.isEmpty()) {
            infraredLoaded = true;
            if (!isPublish) {
                loadWifiDeviceList(allDevices, serverIp, username, hostId);
            } else {
                wifiListLoaded = false;
                syncDevices(hostId, toDeviceEntities(allDevices, hostId));
            }
            return;
        }
        
        if (infraredApi == null) {
            infraredApi = new InfraredForwarderApi(serverIp, username, hostId);
        } else {
            infraredApi.setMqttServerIp(serverIp);
            infraredApi.setUserId(username);
            infraredApi.setHostId(hostId);
        }
        
        // Every branch of both callbacks continues to the Wi-Fi step or to syncDevices, so the
        // chain reaches the final sync whatever the reply.
        infraredApi.getDevice("all", new IBaseCallback<InfraredForwarderDeviceList.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderDeviceList.Recv recv, int code, String message) {
                infraredLoaded = true;
                if (recv.getConfig() != null) {
                    for (InfraredDevice infraredDevice : recv.getConfig()) {
                        if (hasPowerDeviceIdSet.contains(infraredDevice.getDeviceId())) continue;
                        
                        // Sub-devices go right after their forwarder, otherwise to the end
                        Integer insertIndex = infraredInsertIndexMap.get(infraredDevice.getDeviceId());
                        // The positions were recorded before the loop started. Example: a
                        // forwarder recorded at index 2 gets its sub-device inserted at index 3,
                        // pushing the device that was there one place down.
                        int adjustedIndex = allDevices.size();
                        // An unknown id has its sub-devices appended at the end. Any known
                        // forwarder gets its sub-devices placed right after it.
                        if (insertIndex != null) {
                            adjustedIndex = insertIndex + 1;
                        }
                        
                        allDevices.add(adjustedIndex, convertInfraredDevice(infraredDevice));
                    }
                    
                    if (!isPublish) {
                        loadWifiDeviceList(allDevices, serverIp, username, hostId);
                    } else {
                        wifiListLoaded = false;
                        syncDevices(hostId, toDeviceEntities(allDevices, hostId));
                    }
                } else {
                    if (!isPublish) {
                        loadWifiDeviceList(allDevices, serverIp, username, hostId);
                    } else {
                        wifiListLoaded = false;
                        syncDevices(hostId, toDeviceEntities(allDevices, hostId));
                    }
                }
            }
            
            @Override
            public void onFailure(int code, String message) {
                // A failed infrared call keeps the stored infrared rows, since its sub-devices are
                // missing from the new list and would otherwise look stale.
                infraredLoaded = false;
                if (!isPublish) {
                    loadWifiDeviceList(allDevices, serverIp, username, hostId);
                } else {
                    wifiListLoaded = false;
                    syncDevices(hostId, toDeviceEntities(allDevices, hostId));
                }
            }
        });
    }
    
    /**
     * Last fetch step, followed by syncDevices on success and on failure alike. The API is created
     * here only if missing and is not reconfigured, so it uses the server, user and host that
     * loadDeviceList last set. Wi-Fi entries are appended after the main and infrared devices.
     */
    private void loadWifiDeviceList(List<DeviceList.Recv.Device> allDevices, String serverIp, String username, String hostId) {
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(serverIp, username, hostId);
        }
        
        deviceApi.getWifiDeviceList(new ErrorToastCallback<WifiDeviceList.Recv>() {
            @Override
            public void onSuccess(WifiDeviceList.Recv recv, int code, String message) {
                wifiListLoaded = true;
                if (recv.getConfig() != null) {
                    allDevices.addAll(convertWifiDevices(recv.getConfig()));
                }
                
                syncDevices(hostId, toDeviceEntities(allDevices, hostId));
            }
            
            @Override
            public void onFailure(int code, String message) {
                wifiListLoaded = false;
                syncDevices(hostId, toDeviceEntities(allDevices, hostId));
            }
        }, 5);
    }
    
    @WorkerThread
    private void removeStaleDevices(String hostId, List<DeviceDetail> oldDevices, java.util.Set<String> serialNumbers) {
        if (oldDevices == null || oldDevices.isEmpty()) {
            RxBus.getInstance().post(new GetDevicesComplete(hostId));
            return;
        }
        
        List<DeviceDetail> normalDevices = new ArrayList<>();
        List<DeviceDetail> cameraDevices = new ArrayList<>();
        List<DeviceDetail> infraredDevices = new ArrayList<>();
        
        for (DeviceDetail device : oldDevices) {
            String communicationMode = device.getCommunicationMode();
            String deviceType = device.getDeviceType();
            String deviceHostId = device.getHostId();
            
            // A camera with no host id and any "wifi_cloud" row fall in the Wi-Fi group, a camera
            // with a host id counts as ordinary, "infrared_child" rows form the infrared group,
            // and everything else is ordinary.
            if (TextUtils.equals(deviceType, "camera") && TextUtils.isEmpty(deviceHostId)) {
                cameraDevices.add(device);
            } else if (TextUtils.equals(deviceType, "camera") && !TextUtils.isEmpty(deviceHostId)) {
                normalDevices.add(device);
            } else if (TextUtils.equals(communicationMode, "wifi_cloud")) {
                cameraDevices.add(device);
            } else if (TextUtils.equals(communicationMode, "infrared_child")) {
                infraredDevices.add(device);
            } else {
                normalDevices.add(device);
            }
        }
        
        // Only delete from a group whose source list was actually loaded
        for (DeviceDetail device : normalDevices) {
            if (!serialNumbers.contains(device.getDeviceId()) && deviceListLoaded) {
                AppDatabase.getDatabase().getDeviceDao().delete(device);
            }
        }
        
        for (DeviceDetail device : cameraDevices) {
            if (!serialNumbers.contains(device.getDeviceId()) && wifiListLoaded) {
                AppDatabase.getDatabase().getDeviceDao().delete(device);
            }
        }
        
        for (DeviceDetail device : infraredDevices) {
            if (!serialNumbers.contains(device.getDeviceId()) && infraredLoaded) {
                AppDatabase.getDatabase().getDeviceDao().delete(device);
            }
        }
        
        RxBus.getInstance().post(new GetDevicesComplete(hostId));
    }
    
    @NonNull
    private static List<DeviceDetail> toDeviceEntities(List<DeviceList.Recv.Device> devices, String defaultHostId) {
        List<DeviceDetail> result = new ArrayList<>();
        for (DeviceList.Recv.Device device : devices) {
            if (!TextUtils.equals(device.getHide(), "1")) {
                result.add(toDeviceEntity(device, defaultHostId));
            }
        }
        return result;
    }
    
    @WorkerThread
    private void saveHomeItems(@NonNull String hostId, @NonNull List<DeviceDetail> detailList) {
        for (DeviceDetail detail : detailList) {
            AppDatabase.getDatabase().getHomeItemDao().updateItem(
                    detail.getDeviceId(),
                    detail.getDeviceName(),
                    detail.getDeviceType() + detail.getZoneId(),
                    detail.getSecondaryAreaName(),
                    detail.getOnline(),
                    detail.getOnNet());
        }
        RxBus.getInstance().post(new HomeImport(hostId));
    }
    
    /**
     * Stream of GetDevicesComplete events, one posted per sync by removeStaleDevices.
     */
    public Observable<GetDevicesComplete> observeDevicesComplete() {
        return RxBus.getInstance().toObservable(GetDevicesComplete.class);
    }
    
    @SuppressLint("CheckResult")
    private void syncDevices(@NonNull String hostId, List<DeviceDetail> newDevices) {
        disposables.add(Observable.just(newDevices)
                .compose(RxUtils.executorTransformer())
                .subscribe(new Consumer<List<DeviceDetail>>() {
                    @Override
                    public void accept(List<DeviceDetail> detailList) {
                        List<DeviceDetail> oldDevices = AppDatabase.getDatabase()
                                .getDeviceDao().getDevicesByHost(hostId);
                        java.util.Set<String> newDeviceIds = new java.util.HashSet<>();
                        
                        for (DeviceDetail detail : detailList) {
                            Integer deviceCount = AppDatabase.getDatabase().getDeviceDao()
                                    .countById(detail.getDeviceId(), hostId);
                            if (deviceCount > 0) {
                                DeviceDetail temp = AppDatabase.getDatabase().getDeviceDao()
                                        .findDevice(hostId, detail.getDeviceId());
                                if (temp != null) {
                                    detail.setEntityId(temp.getEntityId());
                                    AppDatabase.getDatabase().getDeviceDao().update(detail);
                                }
                            } else {
                                AppDatabase.getDatabase().getDeviceDao().insert(new DeviceDetail[]{detail});
                            }
                            // The id is recorded even when no row was written, so such a device
                            // still counts as present and is not deleted.
                            newDeviceIds.add(detail.getDeviceId());
                        }
                        
                        removeStaleDevices(hostId, oldDevices, newDeviceIds);
                        saveHomeItems(hostId, detailList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors here are logged under the same tag as insertDevice.
                        Logger.e(throwable, "insertDevice");
                    }
                }));
    }
    
    /**
     * Maps one SDK device to a database row, copying the fields one to one and then choosing the
     * host id by the app subtype.
     */
    public static DeviceDetail toDeviceEntity(DeviceList.Recv.Device device, String defaultHostId) {
        DeviceDetail detail = new DeviceDetail();
        detail.setDeviceId(device.getDeviceId());
        detail.setDeviceName(device.getDeviceName());
        detail.setDeviceType(device.getDeviceType());
        detail.setDeviceImg(device.getDeviceImg());
        // The rest go to the DeviceDetail fields of the same names as well.
        detail.setStatus(device.getStatus());
        detail.setOnline(device.getOnline());
        detail.setOnNet(device.getOnNet());
        detail.setCommunicationMode(device.getCommunicationMode());
        detail.setHardwareVersion(device.getHardwareVersion());
        detail.setSoftwareVersion(device.getSoftwareVersion());
        detail.setStackVersion(device.getStackVersion());
        detail.setManufacturerName(device.getManufacturerName());
        detail.setModelId(device.getModelId());
        detail.setRssi(device.getRssi());
        detail.setMac(device.getMac());
        detail.setEp(device.getEp());
        detail.setZoneId(device.getZoneId());
        detail.setPrimaryAreaId(device.getPrimaryAreaId());
        detail.setPrimaryAreaName(device.getPrimaryAreaName());
        detail.setSecondaryAreaId(device.getSecondaryAreaId());
        detail.setSecondaryAreaName(device.getSecondaryAreaName());
        detail.setCreateDate(device.getCreateDate());
        detail.setDateCode(device.getDateCode());
        
        String deviceType = nullToEmpty(device.getDeviceType());
        String zoneId = nullToEmpty(device.getZoneId());
        String subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType + zoneId);
        
        // The type key is deviceType + zoneId, the same key the SDK lookups use. Cameras take
        // their own host id, or "" when there is none. That empty host id later puts them in the
        // Wi-Fi group for stale deletion.
        if (TextUtils.equals(subtype, "vst_camera")) {
            String hostId = device.getHostId();
            detail.setHostId(TextUtils.isEmpty(hostId) ? "" : hostId);
            detail.setCommunicationMode("wifi_cloud");
        } else if (TextUtils.equals(subtype, "gateLock_nbiot")) {
            detail.setHostId(device.getHostId());
        } else {
            detail.setHostId(defaultHostId);
        }
        
        return detail;
    }
    
    /**
     * Returns "" for both null and "", so a type key built from the result never contains "null".
     */
    public static String nullToEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
