/*
 * Lists devices and keeps their rows current from live device state reports. Each constructor
 * subscribes to the state stream once its binder exists, and setNewData rebuilds a
 * device-id-to-row index that both the report handler and the state fetch read, so data must be
 * set before it is saved. Each report goes to DeviceListBinder together with the index and, when
 * an activity was given, to the activity as well. Detaching from the RecyclerView ends the
 * subscription, releases the sync manager and clears the binder's handlers.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceListActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceDetail, BaseViewHolder> {
    /**
     * Holds the state subscription; the binder also receives this container with each report.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Maps each bridge-type device id to its list row and is rebuilt by setNewData. With duplicate
     * ids the later row wins, because put overwrites the earlier entry.
     */
    private final HashMap<String, Integer> deviceIndexMap = new HashMap<>();
    /**
     * Only the activity constructor creates this, so saveDeviceList, which runs only when an
     * activity is set, finds it non-null.
     */
    private DeviceSyncManager deviceRepository;
    private DeviceListBinder deviceStateHandler;
    private DeviceListActivity activity;

    public DeviceListAdapter() {
        super(R.layout.item_rv_device_list);
        deviceStateHandler = new DeviceListBinder();
        // Must come after the binder assignment, because the report callback uses
        // deviceStateHandler as soon as a report arrives.
        subscribeDeviceState();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A disposed CompositeDisposable disposes anything added to it later, so reports do not
        // resume if this adapter is attached again.
        compositeDisposable.dispose();
        compositeDisposable.clear();
        if (null != deviceRepository) {
            deviceRepository.release();
        }
        if (null != deviceStateHandler) {
            deviceStateHandler.clearHandlers();
        }
    }

    @Override
    public void setNewData(@Nullable List<DeviceDetail> data) {
        super.setNewData(data);
        // Cleared before the null check, so a null list leaves no stale rows in the index.
        deviceIndexMap.clear();
        if (null == data) {
            return;
        }
        // Records the list index of bridge-type devices, keyed by device id, so state reports can
        // find their row without a scan. Null entries keep their index slot but are skipped.
        for (int i = 0, size = data.size(); i < size; i++) {
            DeviceDetail deviceDetail = data.get(i);
            if (null == deviceDetail) {
                continue;
            }
            final String communicationMode = data.get(i).getCommunicationMode();
            if (DeviceListBinder.isBridgeType(communicationMode)) {
                deviceIndexMap.put(data.get(i).getDeviceId(), i);
            }
        }
    }

    private void subscribeDeviceState() {
        HostReportMsgApi api = new HostReportMsgApi();
        this.compositeDisposable.add(api.onDeviceStateChange().subscribe(new Consumer<DeviceStateRecv>() {
            @Override
            public void accept(DeviceStateRecv deviceStateRecv) {
                if (deviceStateRecv == null) {
                    return;
                }
                deviceStateHandler.onDeviceStateUpdate(DeviceListAdapter.this, compositeDisposable, deviceIndexMap, null, deviceStateRecv);
                if (activity != null) {
                    activity.onDeviceStateChanged(deviceStateRecv);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // An error ends the RxJava stream, so after this no further state reports reach
                // the list.
                Logger.e(throwable, "registerDeviceStateChangeEvent");
            }
        }));
    }

    /**
     * Replaces the data and, if requested, fetches the state of the listed devices.
     */
    public void setDataAndSave(@Nullable List<DeviceDetail> data, boolean saveData) {
        setNewData(data);
        if (saveData) {
            saveDeviceList();
        }
    }

    private void saveDeviceList() {
        if (activity != null) {
            String mqttServer = activity.getMqttServer();
            String gatewayId = activity.getUserIdHash();
            String hostId = activity.getHostId();
            // Only bridge-type devices are fetched, since the id list is the index map's key set;
            // its order follows the HashMap, not the list.
            ArrayList<String> deviceIdList = new ArrayList<>(deviceIndexMap.keySet());
            deviceRepository.fetchDevicesState(mqttServer, gatewayId, hostId, deviceIdList);
        }
    }

    public DeviceListAdapter(DeviceListActivity activity) {
        super(R.layout.item_rv_device_list);
        this.activity = activity;
        deviceStateHandler = new DeviceListBinder();
        deviceRepository = new DeviceSyncManager();
        subscribeDeviceState();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DeviceDetail item) {
        deviceStateHandler.bindDevice(helper, item);
    }
}
