/*
 * Wraps one Paho MqttAsyncClient for a single push server. create() derives the tcp URI and client
 * id from the stored SIP account, connect() builds the client lazily and starts an asynchronous
 * connect, and reconnect() queues a delayed retry on a daemon timer. Topics given to subscribe()
 * are remembered in an insertion-ordered map, and connectComplete() replays them after each
 * connection, including Paho's automatic reconnects. Paho's lost-connection, arrival and delivery
 * callbacks are fanned out to a copy-on-write listener list. The methods that touch the client,
 * timer or topics lock the instance, and close() is final: afterwards connect and reconnect return
 * at once.
 */
package lib.core.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.sdk.SipInfoStore;
import com.jalnelix.sdk.model.SipInfoData;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.core.util.AppLog;

/**
 * The intercom's push channel: an MQTT client (Paho) on the push server the cloud named at
 * sign-in (SipInfoData mqtt_host / mqtt_port). Door calls and hang-ups arrive on the room topics
 * app/room_id/&lt;room id&gt;; the topics subscribed are kept and subscribed again after every
 * (re)connection. Events go to the listeners on Paho's thread.
 */
public class PushMqttClient implements MqttCallbackExtended {

    private static final String TAG = "PushMqttClient";

    /**
     * Each method mirrors one MqttCallback method and is called from the matching override at the
     * end of the class, once per registered listener, in registration order.
     */
    public interface MqttListener {
        void connectionLost(Throwable cause);

        void deliverComplete(IMqttDeliveryToken token);

        void messageArrived(String topic, MqttMessage message);
    }

    /**
     * Null when the store has no push host, in which case connect() only logs a warning and every
     * later call finds no client.
     */
    private final String serverUri;

    /**
     * "app_" plus the SIP number, or "app_" plus the package name when no host is stored, where it
     * is never used because there is no URI.
     */
    private final String clientId;

    /**
     * Copy-on-write, so listeners can be added or removed while a callback loop on Paho's thread
     * is iterating, without those loops taking the instance lock.
     */
    private final List<MqttListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Topic to QoS, guarded by the instance lock. Insertion order makes the replay subscribe in
     * first-added order, and re-adding a topic only overwrites its QoS.
     */
    private final Map<String, Integer> subscriptions = new LinkedHashMap<>();

    /**
     * Created on the first connect(), reused for every retry, and set to null only by close().
     */
    private MqttAsyncClient client;

    /**
     * Created by the first reconnect() call and shared by all pending retries; close() cancels it.
     */
    private Timer timer;

    /**
     * Set only by close() and never reset, so a closed instance cannot be revived.
     */
    private boolean closed = false;

    private PushMqttClient(String serverUri, String clientId) {
        this.serverUri = serverUri;
        this.clientId = clientId;
    }

    /**
     * A client for the push server of the stored SIP account; without one it stays idle.
     */
    public static PushMqttClient create(Context context, MqttListener listener) {
        SipInfoData sipInfo = SipInfoStore.getInstance().getSipInfo();
        String uri = null;
        String clientId = "app_" + context.getPackageName();
        if (sipInfo != null && !TextUtils.isEmpty(sipInfo.getMqtt_host())) {
            // 1883 is the standard port for unencrypted MQTT.
            String port = TextUtils.isEmpty(sipInfo.getMqtt_port()) ? "1883" : sipInfo.getMqtt_port();
            uri = "tcp://" + sipInfo.getMqtt_host() + ":" + port;
            clientId = "app_" + sipInfo.sip_no;
        }
        PushMqttClient client = new PushMqttClient(uri, clientId);
        // addListener ignores null, so a null listener yields a client with no listeners.
        client.addListener(listener);
        return client;
    }

    public void addListener(MqttListener listener) {
        // The contains check keeps a listener from being added twice, so that each event reaches
        // it once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MqttListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() {
        if (serverUri == null) {
            AppLog.warn(TAG, "no push server");
            return;
        }
        // While a connect is still in flight, isConnected() is false, so a second call reaches
        // Paho again.
        if (closed || (client != null && client.isConnected())) {
            return;
        }
        try {
            if (client == null) {
                // With MemoryPersistence, in-flight QoS state lives only in memory. The callback
                // is set once here, so every connectComplete and message reaches this object.
                client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session drops the broker-side subscriptions on each connect, which is why
            // connectComplete() subscribes every kept topic again.
            options.setCleanSession(true);
            // Paho then retries on its own after a lost connection and calls connectComplete with
            // reconnect set to true.
            options.setAutomaticReconnect(true);
            // Both values are in seconds: 10 s to connect and a 60 s keep-alive.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            // The outcome only reaches the log; no MqttListener hears of success or failure.
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    AppLog.info(TAG, "connected to " + serverUri);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    AppLog.warn(TAG, "connect failed: " + exception);
                }
            });
        } catch (MqttException e) {
            // Synchronous failures are logged and swallowed; the caller gets no signal, and a
            // client that was already created stays for the next attempt.
            AppLog.warn(TAG, "connect: " + e);
        }
    }

    /**
     * Connects again after delayMs, unless the client is connected by then.
     */
    public synchronized void reconnect(long delayMs) {
        if (closed) {
            return;
        }
        if (timer == null) {
            // A daemon thread, so a pending retry does not keep the process alive.
            timer = new Timer("push-reconnect", true);
        }
        // Each call schedules its own task, so several calls queue several retries, and each one
        // re-checks the state when it runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Takes the same monitor as the public methods, so a retry cannot interleave with
                // close() or connect(); the nested connect() call re-enters the lock.
                synchronized (PushMqttClient.this) {
                    if (closed || (client != null && client.isConnected())) {
                        return;
                    }
                    // With no client yet, a full connect() builds it with the options above;
                    // reconnect() needs an existing client.
                    if (client == null) {
                        connect();
                        return;
                    }
                    try {
                        client.reconnect();
                    } catch (MqttException e) {
                        AppLog.warn(TAG, "reconnect: " + e);
                    }
                }
            }
        }, delayMs);
    }

    public synchronized void close() {
        // Set first: a retry task already waiting for this lock returns once it gets it, because
        // timer.cancel() does not stop a task that is already running.
        closed = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (client != null) {
            try {
                if (client.isConnected()) {
                    // Waits at most 2000 ms; a failure is logged and client.close() still runs.
                    client.disconnect().waitForCompletion(2000);
                }
            } catch (MqttException e) {
                AppLog.warn(TAG, "close: " + e);
            }
            try {
                client.close();
            } catch (MqttException e) {
                AppLog.warn(TAG, "close: " + e);
            }
            client = null;
        }
        // Listeners are dropped as well, so no event reaches them after close.
        listeners.clear();
    }

    public synchronized void publish(String topic, MqttMessage message) {
        // Messages are dropped rather than queued while disconnected.
        if (client == null || !client.isConnected()) {
            AppLog.warn(TAG, "not connected, dropped message to " + topic);
            return;
        }
        try {
            // The returned token is ignored; delivery is reported later through deliveryComplete.
            client.publish(topic, message);
        } catch (MqttException e) {
            AppLog.warn(TAG, "publish: " + e);
        }
    }

    /**
     * Pushes are delivered at least once: QoS 1 for every topic.
     */
    public int[] getQosLevels(String[] topics) {
        // Uses no instance state. Three topics give [1, 1, 1], matched index by index with the
        // topics passed to subscribe.
        int[] qos = new int[topics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = 1;
        }
        return qos;
    }

    /**
     * Keeps the topics and subscribes them now if connected, else on connection. False if the
     * server refused them at once.
     */
    public synchronized boolean subscribe(String[] topics, int[] qos) {
        // qos must be at least as long as topics; a shorter array throws part-way through, after
        // some topics are already stored.
        for (int i = 0; i < topics.length; i++) {
            // Topics are stored even if the subscribe call below fails, so they are tried again on
            // the next connectComplete.
            subscriptions.put(topics[i], qos[i]);
        }
        if (client == null || !client.isConnected()) {
            // True here only means the topics are kept; the broker sees them on the next
            // connection.
            return true;
        }
        try {
            client.subscribe(topics, qos);
            // Paho's subscribe is asynchronous, so true means the request was accepted for
            // sending, not that the broker granted it.
            return true;
        } catch (MqttException e) {
            AppLog.warn(TAG, "subscribe: " + e);
            return false;
        }
    }

    public synchronized void unsubscribe(String topic) {
        // Removed from the map first, so the topic is not replayed on a later connection even when
        // offline now.
        subscriptions.remove(topic);
        if (client != null && client.isConnected()) {
            try {
                client.unsubscribe(topic);
            } catch (MqttException e) {
                AppLog.warn(TAG, "unsubscribe: " + e);
            }
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        synchronized (this) {
            // Runs on Paho's thread after every successful connection; the null check covers a
            // close() that has already run.
            if (subscriptions.isEmpty() || client == null) {
                return;
            }
            // Builds parallel arrays from the map. For example, {a=1, b=0} gives topics [a, b] and
            // qos [1, 0]; unboxing is safe because every value was put from an int.
            String[] topics = subscriptions.keySet().toArray(new String[0]);
            int[] qos = new int[topics.length];
            for (int i = 0; i < topics.length; i++) {
                qos[i] = subscriptions.get(topics[i]);
            }
            try {
                client.subscribe(topics, qos);
            } catch (MqttException e) {
                AppLog.warn(TAG, "subscribe on connect: " + e);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Not synchronized. With automatic reconnect on, Paho retries by itself after this
        // callback.
        for (MqttListener listener : listeners) {
            listener.connectionLost(cause);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Listeners run one after another on the same thread, so a slow listener holds up the
        // others and the messages that follow.
        for (MqttListener listener : listeners) {
            listener.messageArrived(topic, message);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        for (MqttListener listener : listeners) {
            listener.deliverComplete(token);
        }
    }
}
