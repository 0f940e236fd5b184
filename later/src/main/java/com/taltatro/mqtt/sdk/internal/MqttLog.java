package com.taltatro.mqtt.sdk.internal;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatro.mqtt.sdk.TaltatroMqtt;

/**
 * The SDK's log, written through the program's SDK Logger while TaltatroMqtt is in debug mode; GSON
 * pretty-prints the messages it logs.
 */
public final class MqttLog {

    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private MqttLog() {
    }

    public static void d(String message) {
        if (TaltatroMqtt.getInstance().isDebug()) Logger.tag("TaltatroMqtt").d("%s", message);
    }

    public static void w(String message) {
        Logger.tag("TaltatroMqtt").e("%s", message);
    }

    public static void error(String message, Throwable throwable) {
        Logger.e(throwable, "%s", message);
    }
}
