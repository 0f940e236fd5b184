package com.taltatro.mqtt.sdk.common.json.parse;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.taltatro.mqtt.sdk.internal.MqttLog;

/**
 * JSON to a bean with the SDK's Gson; null for empty or unreadable text.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static Object fromJson(Class<?> type, String json) {
        try {
            return MqttManager.getInstance().getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            MqttLog.error("fromJson", e);
            return null;
        }
    }
}
