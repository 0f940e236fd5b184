package com.taltatro.mqtt.sdk;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.MqttService;
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.OnMessageArrivedListener;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.taltatro.mqtt.sdk.callback.OnMqttActionListener;
import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One MQTT connection to a broker ("host:port", the option's server URI): the main (cloud)
 * service or a host's local one, as TaltatroMqtt connects it. It is the program's SDK MqttService,
 * made by MqttManager under the mark "CLOUD" (the main service) or "HOST", so the program's API
 * classes publish on it too; the client is always the plain MqttAsyncClient.
 */
public class IMqttService {

    final String mServerIp;
    private final ConnectOption mOption;
    private String mServerMark = MqttManager.MQTT_SERVER_MARK_HOST;
    private final List<OnMqttStateChangedListener> mStateListeners = new CopyOnWriteArrayList<>();

    public IMqttService(ConnectOption option) {
        mOption = option;
        mOption.setClientFlag(MqttService.CLIENT_FLAG_ASYNC);
        mServerIp = option.getServerUri();
    }

    public String getServerIp() {
        return mServerIp;
    }

    public void addOnStateChangedListener(OnMqttStateChangedListener listener) {
        mStateListeners.add(listener);
    }

    /** Called by TaltatroMqtt once the service is its main one or a host's. */
    public void init() {
        if (TaltatroMqtt.getInstance().getMainService() == this) mServerMark = MqttManager.MQTT_SERVER_MARK_CLOUD;
        for (OnMqttStateChangedListener l : mStateListeners) l.onInit(mServerIp, mServerMark);
    }

    public void connect() {
        MqttManager.getInstance().createConnect(null, mServerMark, mServerIp, mOption, new OnStateChangedListener() {
            @Override
            public void onStateChanged(String mark, String serverIp, int state, int code, Throwable exception) {
                for (OnMqttStateChangedListener l : mStateListeners) {
                    switch (state) {
                        case MqttService.MQTT_STATE_CONNECTING: l.onConnecting(serverIp); break;
                        case MqttService.MQTT_STATE_CONNECTED: l.onConnected(serverIp); break;
                        case MqttService.MQTT_STATE_CONNECT_FAILURE: l.onConnectFailure(serverIp, exception); break;
                        case MqttService.MQTT_STATE_CONNECT_LOST: l.onConnectLost(serverIp, exception); break;
                        case MqttService.MQTT_STATE_CONNECT_LOST_INITIATIVE: l.onConnectLostInitiative(); break;
                        default: break;
                    }
                }
            }
        });
    }

    /** Each message of this connection, with this service's server (not its mark) as the first value. */
    public void addOnMessageArrivedListener(OnMessageArrivedListener listener) {
        MqttManager.getInstance().addOnMqttMessageArrivedListener(mServerIp,
                (mark, topic, message) -> listener.onMessageArrived(mServerIp, topic, message));
    }

    public void destroy() {
        MqttManager.getInstance().disconnect(mServerMark, mServerIp);
    }

    public void publish(String topic, String message, int qos, OnMqttActionListener listener) {
        MqttManager.getInstance().publish(mServerMark, mServerIp, topic, qos, message, "", action(listener));
    }

    public void subscribe(String topic, int qos, OnMqttActionListener listener) {
        MqttManager.getInstance().subscribe(mServerIp, topic, qos, action(listener));
    }

    public void unsubscribe(String topic, OnMqttActionListener listener) {
        MqttManager.getInstance().unsubscribe(mServerIp, topic, action(listener));
    }

    private static IMqttActionListener action(OnMqttActionListener listener) {
        if (listener == null) return null;
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                listener.onFailure(exception);
            }
        };
    }
}
