/*
 * Exposes messages pushed by the host as RxJava Observables, each obtained from the shared RxBus
 * by payload class. Every method asks for the stream of exactly one class, and the class keeps no
 * state of its own. A subscriber therefore sees only the objects of that class that reach the bus,
 * and any two streams asking for the same class would see the same objects.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceZigbeeUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRequestUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv;

import io.reactivex.Observable;

/**
 * 主机上报消息接收相关接口
 */
public class HostReportMsgApi {

    /**
     * 设备添加到主机通知
     */
    public Observable<DeviceAdd2HostRecv> onDeviceAdd2Host() {
        // Each call asks RxBus for a stream keyed by DeviceAdd2HostRecv; calling it twice gives
        // two subscriptions to the same kind of event.
        return RxBus.getInstance().toObservable(DeviceAdd2HostRecv.class);
    }

    /**
     * 设备绑定结果通知
     *
     * @return Observable
     */
    public Observable<DeviceBindRecv> onDeviceBindResult() {
        return RxBus.getInstance().toObservable(DeviceBindRecv.class);
    }

    /**
     * 设备状态修改通知
     */
    public Observable<DeviceStateRecv> onDeviceStateChange() {
        return RxBus.getInstance().toObservable(DeviceStateRecv.class);
    }

    /**
     * 授权结果通知
     */
    public Observable<HostGetAuthorizationRecv> onHostAuthorization() {
        // The HostGetAuthorizationRecv objects delivered here are the transfer requests that
        // HostApi.dealAuthorization answers by applyId.
        return RxBus.getInstance().toObservable(HostGetAuthorizationRecv.class);
    }

    /**
     * NB Lock请求开锁通知
     *
     * @return Observable
     */
    public Observable<NBLockRequestUnlockRecv> onNBLockRequestUnLock() {
        return RxBus.getInstance().toObservable(NBLockRequestUnlockRecv.class);
    }

    /**
     * Zigbee Lock请求开锁通知
     *
     * @return Observable
     */
    public Observable<DeviceZigbeeUnlockRecv> onZigbeeLockRequestUnLock() {
        return RxBus.getInstance().toObservable(DeviceZigbeeUnlockRecv.class);
    }

    /**
     * 传感器上报通知
     *
     * @return Observable
     */
    public Observable<DeviceSensorReportRecv> onSensorReport() {
        return RxBus.getInstance().toObservable(DeviceSensorReportRecv.class);
    }

    /**
     * 主机更新进度
     *
     * @return Observable
     */
    public Observable<HostUpdateProgressRecv> onHostUpdateProgress() {
        // HostUpdateProgressRecv is also the reply type of HostApi.getHostUpdateProgress, so the
        // same class reaches both places.
        return RxBus.getInstance().toObservable(HostUpdateProgressRecv.class);
    }

    /**
     * 执行从机搜索操作
     *
     * @return Observable
     */
    public Observable<HostSlaveSearch.Recv> onSlaveHostSearch() {
        // HostApi.searchSlaveHost takes a String callback, so the typed search results are read
        // from this stream.
        return RxBus.getInstance().toObservable(HostSlaveSearch.Recv.class);
    }

    /**
     * 执行从机数据同步操作
     *
     * @return Observable
     */
    public Observable<HostSlaveSync.Recv> onSlaveHostSync() {
        // As with search, HostApi.syncSlaveHostData reports a String, while HostSlaveSync.Recv
        // objects arrive here.
        return RxBus.getInstance().toObservable(HostSlaveSync.Recv.class);
    }

    /**
     * 红外转发器学习状态变化通知
     *
     * @return Observable
     */
    public Observable<InfraredForwarderLearing.Recv> onInfraredForwarderLearnStateChange() {
        return RxBus.getInstance().toObservable(InfraredForwarderLearing.Recv.class);
    }

    /**
     * SBK播放状态变化通知
     *
     * @return Observable
     */
    public Observable<SBKSongState> onSBKPlayStateChange() {
        return RxBus.getInstance().toObservable(SBKSongState.class);
    }

    /**
     * 强电盒状态变化通知
     *
     * @return Observable
     */
    public Observable<ElectricBoxState.Recv> onElectricBoxStateChange() {
        // Keyed by the nested class ElectricBoxState.Recv, unlike the SBK stream above, which uses
        // SBKSongState itself.
        return RxBus.getInstance().toObservable(ElectricBoxState.Recv.class);
    }
}
