package com.alnonix.alnonix_mqtt_sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stand_in.host.Broker;
import stand_in.host.HostStandIn;

/**
 * Test plumbing: one embedded broker and gateway/cloud stand-in per class loader, the SDK
 * connected to it with the plain MqttAsyncClient, and a callback that waits while running the
 * main looper (where the SDK delivers its callbacks).
 */
public final class SdkTestSupport {

    private static Broker broker;
    private static HostStandIn standIn;
    private static final AtomicInteger ids = new AtomicInteger();

    private SdkTestSupport() {
    }

    /**
     * The shared broker and stand-in. Moquette 0.17 can report port 0 before Netty has recorded the
     * bound one, and the stand-in then fails to connect; another try starts a fresh broker.
     */
    public static synchronized HostStandIn standIn() throws Exception {
        for (int attempt = 1; standIn == null; attempt++) {
            broker = new Broker();
            int port = broker.start();
            try {
                standIn = new HostStandIn().start(port);
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                if (attempt == 3) throw e;
            }
        }
        return standIn;
    }

    /** "127.0.0.1:port", the server name the SDK is given. */
    public static String server() throws Exception {
        standIn();
        return "127.0.0.1:" + broker.getPort();
    }

    /** A fresh id, so tests don't share users, hosts or devices. */
    public static String newId(String prefix) {
        return prefix + ids.incrementAndGet() + "x" + System.nanoTime() % 100000;
    }

    public static ConnectOption asyncOption() {
        ConnectOption option = new ConnectOption();
        option.setClientFlag(MqttService.CLIENT_FLAG_ASYNC);
        return option;
    }

    /** Connects the SDK (mark CLOUD) to the broker once, and waits for the connection. */
    public static String connect() throws Exception {
        String server = server();
        MqttManager.getInstance().createConnect(RuntimeEnvironment.getApplication(), MqttManager.MQTT_SERVER_MARK_CLOUD, server, asyncOption());
        long end = System.currentTimeMillis() + 10000;
        while (MqttManager.getInstance().getService(server).getStates() != MqttService.MQTT_STATE_CONNECTED) {
            assertTrue("not connected", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return server;
    }

    /** Subscribes the SDK's connection to a topic and waits until the broker confirms. */
    public static void subscribe(String server, String topic) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        MqttManager.getInstance().subscribe(server, topic, 1, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                done.countDown();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
        assertTrue("subscribe " + topic, idleUntil(() -> done.getCount() == 0, 10000));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** An SDK callback that records its one answer. */
    public static class Result<T> implements IBaseCallback<T> {
        public volatile T data;
        public volatile int code;
        public volatile String message;
        public volatile boolean success, done;

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void onSuccess(T data, int code, String message) {
            this.data = data;
            this.code = code;
            this.message = message;
            success = true;
            done = true;
        }

        /** Waits for the answer (up to 15 s) and returns this. */
        public Result<T> await() throws InterruptedException {
            assertTrue("no answer", idleUntil(() -> done, 15000));
            return this;
        }

        /** Waits for a successful answer and returns its data. */
        public T get() throws InterruptedException {
            await();
            assertTrue("failed: " + code + " " + message, success);
            return data;
        }
    }
}
