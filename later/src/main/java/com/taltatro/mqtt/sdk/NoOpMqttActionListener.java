/*
 * Listener that ignores every success and failure result of an MQTT action it is handed.
 */
package com.taltatro.mqtt.sdk;

import com.taltatro.mqtt.sdk.callback.OnMqttActionListener;

public final class NoOpMqttActionListener implements OnMqttActionListener {

    @Override
    public void onFailure(Throwable exception) {

    }

    @Override
    public void onSuccess() {

    }
}
