package com.jalnelix.sdk;

import java.util.LinkedHashSet;
import java.util.Set;

import lib.core.mqtt.PushMqttClient;

/**
 * The push topics this phone follows (app/room_id/&lt;room id&gt;). A topic added while the
 * phone service's MQTT client is there is subscribed at once; the rest are subscribed when the
 * service hands its client over.
 */
public class PushSubscriptions {

    private static final PushSubscriptions INSTANCE = new PushSubscriptions();

    private final Set<String> topics = new LinkedHashSet<>();

    private PushMqttClient mqttClient;

    private PushSubscriptions() {
    }

    public static PushSubscriptions getInstance() {
        return INSTANCE;
    }

    public synchronized void setMqttClient(PushMqttClient client) {
        mqttClient = client;
        if (client != null && !topics.isEmpty()) {
            String[] all = topics.toArray(new String[0]);
            client.subscribe(all, client.getQosLevels(all));
        }
    }

    public synchronized void addTopic(String topic) {
        if (topics.add(topic) && mqttClient != null) {
            String[] one = {topic};
            mqttClient.subscribe(one, mqttClient.getQosLevels(one));
        }
    }

    public synchronized void removeTopic(String topic) {
        if (topics.remove(topic) && mqttClient != null) {
            mqttClient.unsubscribe(topic);
        }
    }
}
