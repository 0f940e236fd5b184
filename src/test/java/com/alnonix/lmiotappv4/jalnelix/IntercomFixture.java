package com.alnonix.lmiotappv4.jalnelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.jalnelix.sdk.JalneLixPhoneCallInfo;
import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.RegisterState;
import com.jalnelix.sdk.SipInfoStore;
import com.jalnelix.sdk.core.JalnelixCore;
import com.jalnelix.sdk.core.JalnelixSDKManager;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.intercom.IntercomCloud;

/**
 * What the intercom tests share: an MQTT broker (moquette) and the intercom cloud stand-in on
 * 127.0.0.1, one community with room 1001 (front door d1, SIP 8001) whose resident is the app's
 * user, and the app's settings pointed at them.
 */
class IntercomFixture {

    static final String APP_ID = "lmiot-intercom-app";
    static final String SECRET = "lmiot-intercom-secret";
    static final String MOBILE = "13800138000";
    static final String ROOM_ID = "1001";
    static final String DOOR_ID = "d1";
    static final String DOOR_SIP = "8001";
    static final String USER_SIP = "6001";

    final Application app = RuntimeEnvironment.getApplication();
    Server broker;
    /** Topics the app subscribed on the broker. */
    final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /** What the app published: "topic payload". */
    final List<String> published = new CopyOnWriteArrayList<>();
    IntercomCloud cloud;
    ServiceController<JalneLixPhoneService> phone;

    IntercomFixture start(boolean withBroker) throws IOException {
        int mqttPort = freePort();
        if (withBroker) {
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", String.valueOf(mqttPort));
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            props.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "intercom-test";
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    subscribed.add(msg.getTopicFilter());
                }

                @Override
                public void onPublish(InterceptPublishMessage msg) {
                    if (!"intercom-cloud".equals(msg.getClientID())) {
                        published.add(msg.getTopicName() + " " + msg.getPayload().toString(StandardCharsets.UTF_8));
                    }
                    super.onPublish(msg);
                }
            }));
        }
        cloud = new IntercomCloud(APP_ID, SECRET, "127.0.0.1", mqttPort).start();
        cloud.addRoom(ROOM_ID, "101室", "57", "阳光小区", "1栋", "2单元");
        cloud.addDoor(ROOM_ID, DOOR_ID, "2单元门口机", DOOR_SIP);
        cloud.addResident(MOBILE, USER_SIP, "sip-secret", ROOM_ID);

        resetSdk();
        JalnelixCore.setServerUrl(app, cloud.getUrl());
        PreferenceUtils.putString("USER_PHONE_NUMBER", MOBILE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return this;
    }

    /**
     * The SDK keeps its state in statics, which outlive a test's application: forget it, as a
     * new process would.
     */
    private void resetSdk() {
        try {
            for (String name : new String[]{"instance", "apiManager", "appContext"}) {
                Field field = JalnelixSDKManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        JalnelixCore.setContext(app);
        SipInfoStore.getInstance().setSipInfo(null);
        JalneLixPhoneCallInfo.getInstance().reset();
        JalneLixHelper.setInCall(false);
    }

    /**
     * The user signs in (JalneLixHelper.initSdk); the phone service it starts is run, registers
     * its SIP account and follows the room's push topic.
     */
    ServiceController<JalneLixPhoneService> startPhone() {
        JalneLixHelper.initSdk(app, MOBILE, false);
        waitFor("the phone service started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = nextStartedService(JalneLixPhoneService.class);
        phone = Robolectric.buildService(JalneLixPhoneService.class, intent).create().startCommand(0, 1);
        waitFor("the SIP registration", () -> JalneLixPhoneService.instance().getRegisterState() == RegisterState.success);
        waitFor("the room's push topic", () -> subscribed.contains("app/room_id/" + ROOM_ID));
        return phone;
    }

    void stop() {
        if (phone != null) {
            phone.destroy();
        }
        if (cloud != null) {
            cloud.stop();
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    /**
     * Runs the main looper until the condition holds; the cloud, the broker and the SIP engine
     * answer on their own threads meanwhile.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next service the app started of that class (Robolectric records starts; the test runs
     * the service).
     */
    Intent nextStartedService(Class<?> serviceClass) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && serviceClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
