package com.taltatro.mqtt.sdk.callback;

/**
 * Result of one publish, subscribe or unsubscribe on a connection.
 */
public interface OnMqttActionListener {

    void onFailure(Throwable exception);

    void onSuccess();
}
