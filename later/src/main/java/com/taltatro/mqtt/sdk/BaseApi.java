package com.taltatro.mqtt.sdk;

import android.text.TextUtils;
import android.util.LruCache;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The requests of the SDK's APIs: a message in the program's SDK's form (IApi.createMsg) on the
 * topic of a host (its id) or of the cloud, through TaltatroMqtt, and a callback waiting under the
 * request's callback mark in MqttManager, where the program's SDK (or MessageParser) hands it the
 * reply, parsed, on the main looper; an unanswered request fails with "-30001" after 10 s.
 */
public class BaseApi {

    /** Builds the messages only; it publishes nothing itself. */
    private static final IApi MESSAGES = new IApi("");
    /** The requests whose callbacks still wait, by request id. */
    private static final Map<Long, IBaseCallback<?>> PENDING = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * A message as the hosts and the cloud read it: head (cmd, session id, the id as timestamp,
     * uuid), status and the client's os and type, and the data.
     *
     * @param targetId the topic: a host id, or the cloud topic
     */
    public static String createMessage(long id, String targetId, String uuid, String cmd, String sessionId, Object... data) {
        TaltatroMqtt mqtt = TaltatroMqtt.getInstance();
        MqttManager.getInstance().setOs(mqtt.getOs());
        MqttManager.getInstance().setType(mqtt.getType());
        String type = mqtt.getCustomCloudTopic().equals(targetId) ? MqttManager.MQTT_SERVER_MARK_CLOUD : MqttManager.MQTT_SERVER_MARK_HOST;
        String message = MESSAGES.createMsg(type, targetId, cmd, sessionId, String.valueOf(id), "-1", data);
        if (TextUtils.isEmpty(uuid)) return message;
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        json.getAsJsonObject("head").addProperty("uuid", uuid);
        return MqttManager.getInstance().getGson().toJson(json);
    }

    /**
     * Publishes one request to a host (sn: its id) or, for an empty sn or the cloud topic, to the
     * cloud, with the session of that side.
     *
     * @return the request's id
     */
    protected static long publish(String sn, String cmd, Object... data) {
        TaltatroMqtt mqtt = TaltatroMqtt.getInstance();
        boolean cloud = TextUtils.isEmpty(sn) || mqtt.getCustomCloudTopic().equals(sn);
        String topic = cloud ? mqtt.getCustomCloudTopic() : sn;
        String sessionId = cloud ? mqtt.getCloudSessionId() : mqtt.getHostSessionId(sn);
        long id = LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        mqtt.publishAuto(cloud ? "" : sn, topic, createMessage(id, topic, "", cmd, sessionId, data));
        return id;
    }

    /**
     * Waits for the reply to request id under its callback mark (the codes of the program's
     * CallbackMark: 600 device list, 601 control ...).
     *
     * @param type the bean the reply is read into
     * @return the request's id, for removeCallback
     */
    protected static <T> long addCallback(int code, long id, IBaseCallback<T> callback, Type type) {
        IBaseCallback<T> pending = new IBaseCallback<T>() {
            @Override
            public void onFailure(int ecode, String emsg) {
                if (PENDING.remove(id) != null) callback.onFailure(ecode, emsg);
            }

            @Override
            public void onSuccess(T data, int timestamp, String version) {
                if (PENDING.remove(id) != null) callback.onSuccess(data, timestamp, version);
            }
        };
        PENDING.put(id, pending);
        MqttManager.getInstance().addCallback(code, pending);
        return id;
    }

    /** The request's callback hears nothing more (its caller was cancelled). */
    public static void removeCallback(long id) {
        PENDING.remove(id);
    }

    protected static Type getCallbackType(Class<?> type) {
        LruCache<String, Type> cache = TaltatroMqtt.getInstance().getCallbackTypeCacheMap();
        Type cached = cache.get(type.getName());
        if (cached == null) {
            cached = type;
            cache.put(type.getName(), cached);
        }
        return cached;
    }

    protected static String getUserId() {
        return TaltatroMqtt.getInstance().getUserId();
    }

    /** The device's mode type by its type + mode type key, "app" when the device table has none. */
    protected static String getModeType(String deviceType) {
        String type = DeviceTypeUtils.getInstant().getModeType(deviceType);
        return TextUtils.isEmpty(type) ? "app" : type;
    }

    /** The device's mode subtype, "zigbee" when the device table has none. */
    protected static String getModeSubtype(String deviceType) {
        String subtype = DeviceTypeUtils.getInstant().getModeSubtype(deviceType);
        return TextUtils.isEmpty(subtype) ? "zigbee" : subtype;
    }

    protected static String toJson(Object object) {
        return MqttManager.getInstance().getGson().toJson(object);
    }

    protected static JsonElement toJsonTree(Object object) {
        return MqttManager.getInstance().getGson().toJsonTree(object);
    }

    /** Now, as the hosts write times: "yyyy-MM-dd HH:mm:ss". */
    protected static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
