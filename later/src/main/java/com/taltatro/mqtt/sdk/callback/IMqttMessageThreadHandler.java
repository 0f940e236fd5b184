package com.taltatro.mqtt.sdk.callback;

/**
 * The thread the app wants its MQTT results on, as TaltatroMqtt holds it (set/getMqttMessageThreadHandler).
 * Results reach callbacks on the main looper (the program's SDK posts them there), so nothing in the
 * SDK asks it for more than being held.
 */
public interface IMqttMessageThreadHandler {
}
