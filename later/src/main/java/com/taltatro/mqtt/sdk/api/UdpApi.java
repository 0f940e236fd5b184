package com.taltatro.mqtt.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.taltatro.mqtt.sdk.IMqttService;
import com.taltatro.mqtt.sdk.TaltatroMqtt;
import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Hosts on the LAN, over the program's SDK's UDP services (UDPSendService sends the search,
 * UDPGetService hears the answers and posts them on its RxBus, where ReportMsgApi's LAN search
 * listener gets them too). While Wi-Fi is up the SDK monitors the LAN: it searches every 10 s and,
 * when the main host answers, connects to the host's local broker (a service that the app's
 * MqttServiceProvider makes) as TaltatroMqtt's service for that host, so its requests go there
 * instead of through the cloud.
 */
public final class UdpApi {

    /** What the SDK takes from the app for the LAN. */
    public interface MqttServiceProvider {
        Context getContext();

        /** The multicast group (or address) the search goes to and the answers come on. */
        String getBroadcastIp();

        /** The port the answers come to. */
        int getListenPort();

        /** The port the search goes to. */
        int getSendPort();

        /** A service for the local broker of the host found at hostIp. */
        IMqttService provide(String hostId, String hostIp);
    }

    /** The main host's local connection. */
    public interface MonitorCallback {
        /** Connected (again) to the host's local broker; its requests now go there. */
        void onHostConnected(String hostId, String hostIp);

        /** The local connection was closed (Wi-Fi lost); the host is reached through the cloud. */
        void onHostDisconnected(String hostId);
    }

    private static volatile MqttServiceProvider sProvider;
    private static volatile MonitorCallback sMonitorCallback;
    private static volatile boolean sMonitor;
    private static boolean sListening;
    /** The hosts that answered a search: id -> address. */
    private static final Map<String, String> sFound = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture<?> sSearches;

    static {
        RxBus.getInstance().toObservable(UDPFind.Recv.class).subscribe(recv -> {
            if (recv.getId() == null) return;
            sFound.put(recv.getId(), recv.getHostIp());
            if (sMonitor && recv.getId().equals(TaltatroMqtt.getInstance().getMainHostId())) {
                judgeIfMainHost(recv.getId(), TaltatroMqtt.getInstance().getHostMqttService(recv.getId()));
            }
        });
    }

    private UdpApi() {
    }

    public static void setMqttServiceProvider(MqttServiceProvider provider) {
        sProvider = provider;
    }

    public static void setMonitorCallback(MonitorCallback callback) {
        sMonitorCallback = callback;
    }

    public static boolean isMonitor() {
        return sMonitor;
    }

    /** Starts hearing the hosts' answers. */
    public static synchronized void initUdp() {
        MqttServiceProvider provider = sProvider;
        if (sListening || provider == null) return;
        sListening = true;
        Intent intent = new Intent(provider.getContext(), UDPGetService.class);
        intent.putExtra("broadcastIp", provider.getBroadcastIp());
        intent.putExtra("broadcastPort", provider.getListenPort());
        provider.getContext().startService(intent);
    }

    /** Stops hearing them, unless the LAN is monitored. */
    public static synchronized void destroyUdp() {
        MqttServiceProvider provider = sProvider;
        if (!sListening || sMonitor || provider == null) return;
        sListening = false;
        provider.getContext().stopService(new Intent(provider.getContext(), UDPGetService.class));
    }

    /** Sends one search: for every host (cmd 0002), or a plain one (0000). */
    public static void searchHosts(boolean all) {
        MqttServiceProvider provider = sProvider;
        if (provider == null) return;
        Intent intent = new Intent(provider.getContext(), UDPSendService.class);
        intent.putExtra("content", new IApi("").createMsg("", all ? "0002" : "0000",
                new UDPFind.Publish(TaltatroMqtt.getInstance().getUserId()), ""));
        intent.putExtra("broadcastIp", provider.getBroadcastIp());
        intent.putExtra("broadcastPort", provider.getSendPort());
        provider.getContext().startService(intent);
    }

    /**
     * Wi-Fi came up (true): monitor the LAN. Wi-Fi went (false): stop, and close the main host's
     * local connection.
     */
    public static synchronized void monitorNetworkWithNetworkType(boolean wifi) {
        if (wifi == sMonitor) return;
        if (wifi) {
            initUdp();
            sMonitor = true;
            sSearches = sTimer.scheduleWithFixedDelay(() -> searchHosts(true), 3, 10, TimeUnit.SECONDS);
        } else {
            sMonitor = false;
            if (sSearches != null) sSearches.cancel(false);
            destroyUdp();
            sFound.clear();
            String hostId = TaltatroMqtt.getInstance().getMainHostId();
            if (TaltatroMqtt.getInstance().hasHostMqttService(hostId)) {
                TaltatroMqtt.getInstance().disconnectHostServer(hostId);
                MonitorCallback callback = sMonitorCallback;
                if (callback != null) callback.onHostDisconnected(hostId);
            }
        }
    }

    /**
     * The main host is hostId: when it answered on the LAN and has no local connection yet
     * (hostService null), connect to its broker.
     */
    public static void judgeIfMainHost(String hostId, IMqttService hostService) {
        String hostIp = hostId == null ? null : sFound.get(hostId);
        MqttServiceProvider provider = sProvider;
        if (hostService != null || hostIp == null || provider == null) return;
        TaltatroMqtt.getInstance().connectHostServer(provider.provide(hostId, hostIp), hostId, new OnMqttStateChangedListener() {
            @Override
            public void onInit(String serverIp, String serverMark) {
            }

            @Override
            public void onConnecting(String serverIp) {
            }

            @Override
            public void onConnected(String serverIp) {
                MonitorCallback callback = sMonitorCallback;
                if (callback != null) callback.onHostConnected(hostId, hostIp);
            }

            @Override
            public void onConnectFailure(String serverIp, Throwable exception) {
                // the host stays reached through the cloud; the next answer tries again
                TaltatroMqtt.getInstance().disconnectHostServer(hostId);
            }

            @Override
            public void onConnectLost(String serverIp, Throwable exception) {
            }

            @Override
            public void onConnectLostInitiative() {
            }
        });
    }
}
