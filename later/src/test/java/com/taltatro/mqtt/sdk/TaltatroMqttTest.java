/*
 * Runs one end-to-end flow against a local Broker and HostStandIn: it starts both, registers a
 * device and an admin user for a fresh host, configures the TaltatroMqtt singleton and connects
 * it, subscribes, logs in through HostApi, then checks the device-list and group-list answers.
 * Callbacks arrive asynchronously, so every wait goes through idleUntil, which runs the main
 * looper's queued tasks between checks of a flag. The broker and HostStandIn sit in static fields
 * so the class-level teardown can stop them and disconnect the singleton after the test, pass or
 * fail.
 */
package com.taltatro.mqtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.taltatro.mqtt.sdk.api.DeviceApi;
import com.taltatro.mqtt.sdk.api.DeviceGroupApi;
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet;
import com.taltatro.mqtt.sdk.callback.OnMqttActionListener;
import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stand_in.host.Broker;
import stand_in.host.GroupsOtaStandIn;
import stand_in.host.HostStandIn;

/**
 * TaltatroMqtt against the embedded broker and the host stand-in: the main service connects, the
 * app logs in to a host, and the SDK's APIs get their answers (one read by the program's SDK, one
 * by MessageParser).
 */
@RunWith(RobolectricTestRunner.class)
public class TaltatroMqttTest {

    private static Broker broker;
    private static HostStandIn standIn;

    @AfterClass
    public static void stop() {
        TaltatroMqtt.getInstance().disconnectMainServer();
        // The null checks cover a test that failed before the broker or HostStandIn was created.
        if (standIn != null) standIn.stop();
        if (broker != null) broker.stop();
    }

    @Test
    public void connectsLogsInToAHostAndGetsItsAnswers() throws Exception {
        broker = new Broker();
        // start returns the port the broker listens on, and every later address is built from it.
        int port = broker.start();
        standIn = new HostStandIn().start(port);
        GroupsOtaStandIn.on(standIn);
        // Ids built from System.nanoTime differ between runs, so a user or host registered by an
        // earlier run does not match this one.
        String user = "u" + System.nanoTime(), hostId = "h" + System.nanoTime();
        standIn.addDevice(hostId, "sw1", "switch", "Lamp");
        standIn.addHostUser(hostId, user, "admin");
        TaltatroMqtt mqtt = TaltatroMqtt.getInstance();
        mqtt.setUserId(user);
        mqtt.setOs("android");
        mqtt.setCompany("alnonix");

        ConnectOption option = new ConnectOption();
        option.setServerUri("127.0.0.1:" + port);
        Connected connected = new Connected();
        mqtt.connectMainServer(new IMqttService(option), connected);
        // Waits up to ten seconds for onConnected to set the flag; onConnectFailure is empty, so a
        // failed connect shows up only as this timeout.
        assertTrue("not connected", idleUntil(() -> connected.connected, 10000));
        // before a session, the host answers on the user's own topic
        subscribe(mqtt, "", user);

        Result<HostLogin.Recv> login = new Result<>();
        new HostApi("127.0.0.1:" + port, user, hostId).loginHost(login);
        // get blocks until the login reply or fifteen seconds, and fails the test if the reply was
        // an error.
        String session = login.get().getSessionId();
        // After login the answers use the session, so its id is handed to the singleton and its
        // topic subscribed before any host API call.
        mqtt.setHostSessionId(hostId, session);
        subscribe(mqtt, hostId, session);

        Result<DeviceList.Recv> devices = new Result<>();
        // The returned id is only checked to be positive; the list itself comes back through the
        // devices callback.
        long id = DeviceApi.getDeviceList(hostId, devices);
        assertEquals("sw1", devices.get().getConfig().get(0).getDeviceId());
        // Confirms that the request HostStandIn received under these two codes carried the session
        // id set above.
        assertEquals(session, standIn.awaitRequest("1010", "10012", 1000).sessionId);
        assertTrue(id > 0);

        Result<GroupGet.Recv> groups = new Result<>();
        DeviceGroupApi.getGroupList(hostId, groups);
        assertEquals(hostId, groups.get().getHostId());
        // With no groups added for this host, the reply leaves config null rather than an empty
        // list.
        assertNull(groups.data.getConfig());
    }

    /**
     * Subscribes and waits up to ten seconds for onSuccess; onFailure is empty, so a failed
     * subscribe surfaces only as the timed-out assertion naming the topic. The flag is a
     * one-element array because the anonymous listener can only capture effectively final locals.
     */
    private static void subscribe(TaltatroMqtt mqtt, String hostId, String topic) throws InterruptedException {
        boolean[] done = new boolean[1];
        mqtt.subscribeAuto(hostId, topic, new OnMqttActionListener() {
            @Override
            public void onFailure(Throwable exception) {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        assertTrue("subscribe " + topic, idleUntil(() -> done[0], 10000));
    }

    /**
     * Polls until the condition holds or timeoutMs passes: each round runs the tasks queued on the
     * main looper, so callbacks posted there execute, then checks, then sleeps 10 ms. One last
     * check after the deadline catches a flag set during the final sleep; with 10000 ms this is at
     * most about a thousand rounds.
     */
    private static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Only onConnected matters; the flag is volatile because the callback may run on a thread
     * other than the polling one.
     */
    private static class Connected implements OnMqttStateChangedListener {
        volatile boolean connected;

        @Override
        public void onInit(String serverIp, String serverMark) {
        }

        @Override
        public void onConnecting(String serverIp) {
        }

        @Override
        public void onConnected(String serverIp) {
            connected = true;
        }

        @Override
        public void onConnectFailure(String serverIp, Throwable exception) {
        }

        @Override
        public void onConnectLost(String serverIp, Throwable exception) {
        }

        @Override
        public void onConnectLostInitiative() {
        }
    }

    /**
     * Collects one callback answer; the volatile fields let the polling loop see writes from the
     * callback's thread. done is set on both paths, success only by onSuccess.
     */
    private static class Result<T> implements IBaseCallback<T> {
        volatile T data;
        volatile String message;
        volatile boolean success, done;

        @Override
        public void onFailure(int code, String message) {
            this.message = message;
            done = true;
        }

        @Override
        public void onSuccess(T data, int code, String message) {
            this.data = data;
            success = true;
            done = true;
        }

        /**
         * Waits up to 15 s for either callback, then fails with the server's message if it was
         * onFailure; otherwise returns the parsed data.
         */
        T get() throws InterruptedException {
            assertTrue("no answer", idleUntil(() -> done, 15000));
            assertTrue("failed: " + message, success);
            return data;
        }
    }
}
