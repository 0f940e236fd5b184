/*
 * Robolectric tests that drive the SDK's own API classes against an embedded broker and the
 * responder returned by standIn(), using SdkTestSupport helpers. Most tests connect, create fresh
 * ids with newId so tests do not collide, and subscribe the user's topic so that answers reach the
 * SDK. Each request is fired through a Result, whose get() yields the answer and whose await()
 * yields the outcome with success, code and message. Host-level tests share loggedInHost, and
 * pushed events are collected into copy-on-write lists and polled with idleUntil.
 */
package com.alnonix.alnonix_mqtt_sdk;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.connect;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.idleUntil;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.AutoApi;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaPrimaryList;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminDealAuthorization;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;
import stand_in.host.HostStandIn;
import stand_in.host.PahoServiceBinding;

/**
 * The MQTT SDK's jobs, through its own API classes, against the embedded broker and the
 * gateway/cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttSdkTest {

    @After
    public void tearDown() {
        // MqttManager is a singleton shared by all tests, so the topic flag set by the WLM test is
        // reset whatever order JUnit uses.
        MqttManager.getInstance().setCloudTopicFlag(MqttManager.FLAG_CLOUD_NORMAL);
    }

    @Test
    public void connectReportsConnectingThenConnected() throws Exception {
        String server = SdkTestSupport.server();
        // Drops any earlier connection to this server, so createConnect starts from scratch and
        // the listener records every state.
        MqttManager.getInstance().disconnect(MqttManager.MQTT_SERVER_MARK_CLOUD, server);
        // Copy-on-write, because states are added on the SDK's thread while the test thread polls.
        List<Integer> states = new CopyOnWriteArrayList<>();
        MqttManager.getInstance().createConnect(RuntimeEnvironment.getApplication(), MqttManager.MQTT_SERVER_MARK_CLOUD, server,
                SdkTestSupport.asyncOption(), new OnStateChangedListener() {
                    @Override
                    public void onStateChanged(String mark, String serverIp, int state, int code, Throwable exception) {
                        states.add(state);
                    }
                });
        // idleUntil polls the condition with a limit of 10000.
        assertTrue(idleUntil(() -> states.contains(MqttService.MQTT_STATE_CONNECTED), 10000));
        // The first state reported must be CONNECTING, before CONNECTED.
        assertEquals(MqttService.MQTT_STATE_CONNECTING, (int) states.get(0));
        assertEquals(server, MqttManager.getInstance().getMqttServerIp(MqttManager.MQTT_SERVER_MARK_CLOUD));
    }

    @Test
    public void theDefaultAndroidServiceClientConnectsAndCarriesRequests() throws Exception {
        String server = SdkTestSupport.server();
        MqttManager.getInstance().disconnect(MqttManager.MQTT_SERVER_MARK_CLOUD, server);
        // Uses the default ConnectOption instead of asyncOption(), with the Paho service bound
        // first, as the test name's Android service client path.
        PahoServiceBinding.bind(RuntimeEnvironment.getApplication());
        MqttManager.getInstance().createConnect(RuntimeEnvironment.getApplication(), MqttManager.MQTT_SERVER_MARK_CLOUD, server, new ConnectOption());
        // The finally block disconnects even on failure, so the singleton holds no live connection
        // for later tests.
        try {
            assertTrue(idleUntil(() -> MqttManager.getInstance().getService(server).getStates() == MqttService.MQTT_STATE_CONNECTED, 10000));
            String user = newId("u");
            subscribe(server, user);

            // The double-brace initializer fires the request with the new Result itself as the
            // callback; get() then blocks for the answer.
            CloudRegister.Recv reg = new Result<CloudRegister.Recv>() {{ new CloudApi(server, user).registerCloud(this); }}.get();

            assertFalse(reg.getSessionId().isEmpty());
        } finally {
            MqttManager.getInstance().disconnect(MqttManager.MQTT_SERVER_MARK_CLOUD, server);
        }
    }

    @Test
    public void cloudLoginGivesTheSessionId() throws Exception {
        String server = connect();
        String user = newId("u");
        subscribe(server, user);
        CloudApi cloud = new CloudApi(server, user);
        // Registers first, because logging in to an unknown account fails, as the test below
        // shows.
        String registered = new Result<CloudRegister.Recv>() {{ cloud.registerCloud(this); }}.get().getSessionId();

        CloudLogin.Recv login = new Result<CloudLogin.Recv>() {{ cloud.loginCloud(this); }}.get();

        assertNotNull(login.getSessionId());
        assertFalse(login.getSessionId().isEmpty());
        // Login issues a new session rather than the one from registration.
        assertFalse(login.getSessionId().equals(registered));
    }

    @Test
    public void anApiObjectRemovesOnlyItsOwnCallbacks() throws Exception {
        String server = connect();
        String user = newId("u");
        subscribe(server, user);
        // Two API objects for the same user, both waiting on the same kind of answer.
        CloudApi waiting = new CloudApi(server, user), closing = new CloudApi(server, user);
        new Result<CloudRegister.Recv>() {{ waiting.registerCloud(this); }}.get();

        Result<CloudLogin.Recv> login = new Result<CloudLogin.Recv>() {{ waiting.loginCloud(this); }};
        // closing's pending login uses a throwaway Result that is never read.
        closing.loginCloud(new Result<>());
        closing.removeAllCallbacks(); // a screen closing while another one waits on the same kind of answer

        // The login of waiting must still complete after removeAllCallbacks on closing.
        assertNotNull(login.get().getSessionId());
    }

    @Test
    public void cloudLoginOfUnknownAccountFails() throws Exception {
        String server = connect();
        String user = newId("u");
        subscribe(server, user);

        // await() instead of get(), because a failure is expected here.
        Result<CloudLogin.Recv> login = new Result<CloudLogin.Recv>() {{ new CloudApi(server, user).loginCloud(this); }}.await();

        assertFalse(login.success);
        // The failure carries code 101 and the responder's ERR_NOT_USER text.
        assertEquals(101, login.code);
        assertEquals(HostStandIn.ERR_NOT_USER, login.message);
    }

    @Test
    public void registerThenLogInToAHost() throws Exception {
        String server = connect();
        String user = newId("u"), hostId = newId("h");
        // The host must be known to the responder before any request to it is answered.
        standIn().addHost(hostId);
        subscribe(server, user);
        HostApi host = new HostApi(server, user, hostId);

        HostRegister.Recv reg = new Result<HostRegister.Recv>() {{ host.registerHost("code", this); }}.get();
        HostLogin.Recv login = new Result<HostLogin.Recv>() {{ host.loginHost(this); }}.get();

        // The first user to register on a host gets admin rights, both at registration and at
        // login.
        assertEquals("admin", reg.getUserRights());
        assertEquals("admin", login.getUserRights());
        assertFalse(login.getSessionId().isEmpty());
        // The responder records the session as belonging to this user.
        assertEquals(user, standIn().getHost(hostId).sessions.get(login.getSessionId()));
    }

    @Test
    public void hostLoginWithoutRegisteringFails() throws Exception {
        String server = connect();
        String user = newId("u"), hostId = newId("h");
        standIn().addHost(hostId);
        subscribe(server, user);

        Result<HostLogin.Recv> login = new Result<HostLogin.Recv>() {{ new HostApi(server, user, hostId).loginHost(this); }}.await();

        assertFalse(login.success);
        assertEquals(HostStandIn.ERR_NOT_USER, login.message);
    }

    /** Registers and logs in to a new host with one switch; returns the host id. */
    private static String loggedInHost(String server, String user) throws Exception {
        // The host gets its one device, a switch sw1 named Lamp, before any request.
        String hostId = newId("h");
        standIn().addDevice(hostId, "sw1", "switch", "Lamp");
        subscribe(server, user);
        HostApi host = new HostApi(server, user, hostId);
        new Result<HostRegister.Recv>() {{ host.registerHost("code", this); }}.get();
        String session = new Result<HostLogin.Recv>() {{ host.loginHost(this); }}.get().getSessionId();
        // Hands the login's session id to MqttManager for this server.
        MqttManager.getInstance().putHostSessionId(server, session);
        // The session topic and hostId + "mqtt" (for host h1, "h1mqtt") are subscribed as well as
        // the user's, so answers and reports sent to them reach the SDK.
        subscribe(server, session);
        subscribe(server, hostId + "mqtt");
        return hostId;
    }

    @Test
    public void aFurtherUserWaitsForTheAdminsApproval() throws Exception {
        String server = connect();
        String admin = newId("u"), other = newId("u");
        String hostId = loggedInHost(server, admin);
        List<HostGetAuthorizationRecv> requests = new CopyOnWriteArrayList<>();
        // Subscribes before the second user registers, so the authorization report cannot arrive
        // unseen.
        Disposable d = new HostReportMsgApi().onHostAuthorization().subscribe(requests::add);
        subscribe(server, other);
        HostApi otherHost = new HostApi(server, other, hostId);

        HostRegister.Recv reg = new Result<HostRegister.Recv>() {{ otherHost.registerHost("code", this); }}.get();
        // A second registrant on a host that already has an admin gets Sspen "0".
        assertEquals("0", reg.getSspen());
        assertTrue(idleUntil(() -> !requests.isEmpty(), 10000));
        d.dispose();
        assertEquals(other, requests.get(0).getBindUserId());
        // Login is refused until the admin decides.
        assertFalse(new Result<HostLogin.Recv>() {{ otherHost.loginHost(this); }}.await().success);

        // The admin approves the other user with "1".
        new Result<HostAdminDealAuthorization.Recv>() {{ new HostApi(server, admin, hostId).dealAuthorization(other, "1", this); }}.get();

        // After approval, the second user logs in with "user" rights.
        assertEquals("user", new Result<HostLogin.Recv>() {{ otherHost.loginHost(this); }}.get().getUserRights());
    }

    @Test
    public void listAndControlADeviceAndReceiveItsStatePush() throws Exception {
        String server = connect();
        String user = newId("u");
        String hostId = loggedInHost(server, user);
        DeviceBaseApi devices = new DeviceBaseApi(server, user, hostId);
        List<DeviceStateRecv> pushed = new CopyOnWriteArrayList<>();
        Disposable d = new HostReportMsgApi().onDeviceStateChange().subscribe(pushed::add);

        DeviceList.Recv list = new Result<DeviceList.Recv>() {{ devices.getDeviceList(this); }}.get();
        // The list holds only the switch that loggedInHost added.
        assertEquals(1, list.getConfig().size());
        assertEquals("sw1", list.getConfig().get(0).getDeviceId());

        new Result<String>() {{ devices.controlDevice("sw1", "switch", "1", this); }}.get();

        assertTrue(idleUntil(() -> !pushed.isEmpty(), 10000));
        d.dispose();
        assertEquals("sw1", pushed.get(0).getId());
        assertEquals("1", pushed.get(0).getOnOrOff());
        // The responder's own record of the switch changed as well, not only the pushed event.
        assertEquals("1", standIn().getHost(hostId).devices.get("sw1").get("onoff").getAsString());
    }

    @Test
    public void aStateQueryPostsTheCurtainsPercent() throws Exception {
        String server = connect();
        String user = newId("u");
        String hostId = loggedInHost(server, user);
        // addDevice returns the device's JSON, so setting properties here sets what the responder
        // reports.
        JsonObject curtain = standIn().addDevice(hostId, "cu1", "curtain", "Curtain");
        curtain.addProperty("status", "open");
        curtain.addProperty("percent", "32");
        List<DeviceStateRecv> posted = new CopyOnWriteArrayList<>();
        // Listens on RxBus directly: the answer to the state query is expected to be posted there
        // as a DeviceStateRecv.
        Disposable d = RxBus.getInstance().toObservable(DeviceStateRecv.class).subscribe(posted::add);

        new Result<DeviceState.Recv>() {{ new DeviceBaseApi(server, user, hostId).getDevicesState(Collections.singletonList("cu1"), this); }}.get();

        assertTrue(idleUntil(() -> !posted.isEmpty(), 10000));
        d.dispose();
        assertEquals("cu1", posted.get(0).getId());
        // The percent set above, "32", comes back in the posted state.
        assertEquals("32", posted.get(0).getPercent());
    }

    @Test
    public void createListAndRemoveAnArea() throws Exception {
        String server = connect();
        String user = newId("u");
        String hostId = loggedInHost(server, user);
        AreaApi areas = new AreaApi(server, user, hostId);
        AreaCreatePublish.AreaPrimary area = new AreaCreatePublish.AreaPrimary();
        area.setName("Ground floor");

        new Result<String>() {{ areas.createPrimaryArea(area, this); }}.get();
        List<AreaPrimaryList.Recv.PrimaryArea> list = new Result<AreaPrimaryList.Recv>() {{ areas.getPrimaryAreaList(this); }}.get().getConfig();
        assertEquals(1, list.size());
        assertEquals("Ground floor", list.get(0).getName());

        // Removes by the id the list returned, since the create call gives back only a string.
        new Result<String>() {{ areas.removePrimaryArea(list.get(0).getId(), this); }}.get();
        assertTrue(new Result<AreaPrimaryList.Recv>() {{ areas.getPrimaryAreaList(this); }}.get().getConfig().isEmpty());
    }

    @Test
    public void createListAndRemoveAScene() throws Exception {
        String server = connect();
        String user = newId("u");
        String hostId = loggedInHost(server, user);
        SceneApi scenes = new SceneApi(server, user, hostId);
        SceneCreatePublish scene = new SceneCreatePublish(user, hostId);
        scene.setSceneName("Evening");

        new Result<String>() {{ scenes.createScene(scene, this); }}.get();
        List<SceneList.Recv.Scene> list = new Result<SceneList.Recv>() {{ scenes.getSceneList(this); }}.get().getConfig();
        assertEquals(1, list.size());
        assertEquals("Evening", list.get(0).getName());

        new Result<String>() {{ scenes.removeScene(list.get(0).getId(), this); }}.get();
        // An empty list proves the scene was removed on the responder.
        assertTrue(new Result<SceneList.Recv>() {{ scenes.getSceneList(this); }}.get().getConfig().isEmpty());
    }

    @Test
    public void createListAndRemoveAnAutomation() throws Exception {
        String server = connect();
        String user = newId("u");
        String hostId = loggedInHost(server, user);
        AutoApi autos = new AutoApi(server, user, hostId);
        AutoCreatePublish auto = new AutoCreatePublish(user, hostId);
        auto.setAutoName("Night light");

        new Result<String>() {{ autos.createAuto(auto, this); }}.get();
        List<AutoList.Recv.Auto> list = new Result<AutoList.Recv>() {{ autos.getAutoList(this); }}.get().getConfig();
        assertEquals(1, list.size());
        assertEquals("Night light", list.get(0).getName());

        new Result<String>() {{ autos.removeAuto(list.get(0).getId(), this); }}.get();
        // An empty list proves the automation was removed on the responder.
        assertTrue(new Result<AutoList.Recv>() {{ autos.getAutoList(this); }}.get().getConfig().isEmpty());
    }

    @Test
    public void aRequestNobodyAnswersFailsWithTheTimeoutCode() throws Exception {
        String server = connect();
        String user = newId("u");
        subscribe(server, user);

        // The "absent" host id is never added to the responder, so nothing answers; the extra
        // argument 1 is passed to registerHost.
        Result<HostRegister.Recv> reg = new Result<HostRegister.Recv>() {{ new HostApi(server, user, newId("absent")).registerHost("code", this, 1); }}.await();

        assertFalse(reg.success);
        assertEquals(200, reg.code);
        // An unanswered request fails with code 200 and the message "-30001".
        assertEquals("-30001", reg.message);
    }

    @Test
    public void wlmModeSendsCloudRequestsToTheWlmTopic() throws Exception {
        String server = connect();
        String user = newId("u");
        subscribe(server, user);
        // Switched after subscribing; tearDown switches it back.
        MqttManager.getInstance().setCloudTopicFlag(MqttManager.FLAG_CLOUD_WLM);

        CloudRegister.Recv reg = new Result<CloudRegister.Recv>() {{ new CloudApi(server, user).registerCloud(this); }}.get();

        assertFalse(reg.getSessionId().isEmpty());
        // Takes the "3001" request the responder received within 1000 and checks that it came in
        // on the CLOUD_WLM topic.
        HostStandIn.Request request = standIn().awaitRequest("3001", null, 1000);
        assertEquals(HostStandIn.CLOUD_WLM, request.topic);
    }
}
