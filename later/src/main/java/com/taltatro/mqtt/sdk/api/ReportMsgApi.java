package com.taltatro.mqtt.sdk.api;

import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.taltatro.mqtt.sdk.bean.device.DeviceOta;
import com.taltatro.mqtt.sdk.bean.device.backgroundmusic.BackgroundMusicReport;
import com.taltatro.mqtt.sdk.constant.HostAuthorizationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosts' pushes (on &lt;hostId&gt;mqtt) and the LAN search's answers, to one listener of each
 * kind. They come from the program's SDK (HostReportMsgApi's streams, which its handler feeds) and
 * from MessageParser (OTA, background music, an expired session), on the thread that read them.
 */
public final class ReportMsgApi {

    /** Devices of a host: added, removed, their states and reports. */
    public interface OnDeviceReport {
        void onAdd(String hostId, DeviceAdd2HostRecv.AddDevice addDevice);

        void onBackgroundMusicReport(BackgroundMusicReport backgroundMusicReport);

        void onDelete(String hostId, DeviceAdd2HostRecv.AddDevice removeDevice);

        /** States that a state query (0100C) answered. */
        void onGetStatusReport(List<DeviceStateRecv> deviceStateRecvList);

        void onOfflineMutualControlSettingReport(DeviceBindRecv deviceBindRecv);

        void onOta(DeviceOta.Report report);

        void onSensorStatusReport(DeviceSensorReportRecv deviceSensorReportRecv);

        /** A state a device changed to (01008). */
        void onStatusReport(DeviceStateRecv deviceStateRecv);
    }

    /** An infrared forwarder's learning state. */
    public interface OnInfraredReport {
        void onReport(InfraredForwarderLearing.Recv recv);
    }

    /** A host's own events. */
    public interface OnHostReport {
        /** A user asks to join the host (the admin is told). */
        void onApplyAuthorization(String hostId, String authorUserId);

        void onAuthorizationResult(String hostId, HostAuthorizationResult result);

        void onSearchChildHost(HostSlaveSearch.Recv recv);

        /** The host refused this app's session (10001). */
        void onSessionOverdue(String hostId);

        void onSyncChildHostData(HostSlaveSync.Recv recv);

        /** This user became the host's admin. */
        void onTransferAdmin(String hostId);

        /** The host's update, as a progress code (109 updating ... 106 done). */
        void onUpdateVersion(String hostId, int status);
    }

    /** Hosts answering the LAN search: a plain search (0000) or a search for every host (0002). */
    public interface OnHostLanSearchReport {
        void search(UDPFind.Recv recv);

        void searchAll(UDPFind.Recv recv);
    }

    private static volatile OnDeviceReport sDeviceReport;
    private static volatile OnInfraredReport sInfraredReport;
    private static volatile OnHostReport sHostReport;
    private static volatile OnHostLanSearchReport sHostLanSearchReport;
    private static boolean sSubscribed;

    private ReportMsgApi() {
    }

    public static void setOnDeviceReport(OnDeviceReport report) {
        sDeviceReport = report;
        subscribe();
    }

    public static void setOnInfraredReport(OnInfraredReport report) {
        sInfraredReport = report;
        subscribe();
    }

    public static void setOnHostReport(OnHostReport report) {
        sHostReport = report;
        subscribe();
    }

    public static void setOnHostLanSearchReport(OnHostLanSearchReport report) {
        sHostLanSearchReport = report;
        subscribe();
    }

    /** The streams are subscribed once, for the process, and lead to whichever listener is set. */
    private static synchronized void subscribe() {
        if (sSubscribed) return;
        sSubscribed = true;
        HostReportMsgApi api = new HostReportMsgApi();
        api.onDeviceAdd2Host().subscribe(ReportMsgApi::deviceAdd2Host);
        api.onDeviceStateChange().subscribe(recv -> {
            OnDeviceReport report = sDeviceReport;
            if (report == null) return;
            if ("0100C".equals(recv.getOpCmd())) {
                report.onGetStatusReport(new ArrayList<>(Collections.singletonList(recv)));
            } else {
                report.onStatusReport(recv);
            }
        });
        api.onSensorReport().subscribe(recv -> {
            OnDeviceReport report = sDeviceReport;
            if (report != null) report.onSensorStatusReport(recv);
        });
        api.onDeviceBindResult().subscribe(recv -> {
            OnDeviceReport report = sDeviceReport;
            if (report != null) report.onOfflineMutualControlSettingReport(recv);
        });
        api.onInfraredForwarderLearnStateChange().subscribe(recv -> {
            OnInfraredReport report = sInfraredReport;
            if (report != null) report.onReport(recv);
        });
        api.onHostAuthorization().subscribe(ReportMsgApi::authorization);
        api.onHostUpdateProgress().subscribe(recv -> {
            OnHostReport report = sHostReport;
            if (report != null) report.onUpdateVersion(recv.getHostId(), recv.getProgress());
        });
        api.onSlaveHostSearch().subscribe(recv -> {
            OnHostReport report = sHostReport;
            if (report != null) report.onSearchChildHost(recv);
        });
        api.onSlaveHostSync().subscribe(recv -> {
            OnHostReport report = sHostReport;
            if (report != null) report.onSyncChildHostData(recv);
        });
        RxBus.getInstance().toObservable(UDPFind.Recv.class).subscribe(recv -> {
            OnHostLanSearchReport report = sHostLanSearchReport;
            if (report == null) return;
            if ("0002".equals(recv.getCmd())) {
                report.searchAll(recv);
            } else {
                report.search(recv);
            }
        });
    }

    /** Opcode "d" reports devices removed from the host, any other devices added. */
    private static void deviceAdd2Host(DeviceAdd2HostRecv recv) {
        OnDeviceReport report = sDeviceReport;
        if (report == null || recv.getConfig() == null) return;
        for (DeviceAdd2HostRecv.AddDevice device : recv.getConfig()) {
            if ("d".equals(recv.getOpCode())) {
                report.onDelete(recv.getHostId(), device);
            } else {
                report.onAdd(recv.getHostId(), device);
            }
        }
    }

    private static void authorization(HostGetAuthorizationRecv recv) {
        OnHostReport report = sHostReport;
        if (report == null) return;
        String action = recv.getAction();
        HostAuthorizationResult result = HostAuthorizationResult.of(action);
        if ("apply".equals(action)) {
            report.onApplyAuthorization(recv.getHostId(), recv.getBindUserId());
        } else if ("pt_admin".equals(action)) {
            report.onTransferAdmin(recv.getHostId());
        } else if (result != null) {
            report.onAuthorizationResult(recv.getHostId(), result);
        }
    }

    /** From MessageParser: a host refused the session. */
    public static void sessionOverdue(String hostId) {
        OnHostReport report = sHostReport;
        if (report != null && !TextUtils.isEmpty(hostId)) report.onSessionOverdue(hostId);
    }

    /** From MessageParser: a device's OTA progress. */
    public static void ota(DeviceOta.Report ota) {
        OnDeviceReport report = sDeviceReport;
        if (report != null && ota != null) report.onOta(ota);
    }

    /** From MessageParser: a background-music player's state. */
    public static void backgroundMusic(BackgroundMusicReport music) {
        OnDeviceReport report = sDeviceReport;
        if (report != null) report.onBackgroundMusicReport(music);
    }
}
