/*
 * Contract for adding and removing the two kinds of callbacks: connection-state changes and
 * arriving messages. MqttService implements it, so callers can manage listeners through this type
 * alone.
 */
package com.alnonix.alnonix_mqtt_sdk;

import com.alnonix.alnonix_mqtt_sdk.callback.OnMessageArrivedListener;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;

/**
 * 监听器的注册
 */
public interface ListenerRegistry {
    void addOnStateChangedListener(OnStateChangedListener listener);
    void removeOnStateChangedListener(OnStateChangedListener listener);
    void addOnMessageArrivedListener(OnMessageArrivedListener listener);
    void removeOnMessageArrivedListener(OnMessageArrivedListener listener);
}
