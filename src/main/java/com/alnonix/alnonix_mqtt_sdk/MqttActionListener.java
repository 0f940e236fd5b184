/*
 * Shared Paho action listener: successful MQTT actions are ignored, and failed ones have their
 * exception logged.
 */
package com.alnonix.alnonix_mqtt_sdk;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Mqtt回调动作回调监听
 *
 */
public class MqttActionListener implements IMqttActionListener {

    public static MqttActionListener getInstance() {
        return MqttActionListener.InstanceHolder.instance;

    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Logger.e(exception);
    }

    /**
     * This holder class is initialized only on the first getInstance call, so the single instance
     * is created lazily and once.
     */
    private static final class InstanceHolder {
        static final MqttActionListener instance = new MqttActionListener();
    }
}
