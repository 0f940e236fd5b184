/*
 * Launches MainActivity on a fresh app and checks what the program does at start, using the
 * requests recorded by standIn(), the app database and the preferences. Helpers scan the recorded
 * requests: cloudRequest matches by command and the id in the request data, and hostRequest
 * matches by host topic, command and an optional opcmd. lastUsedHost sets up a host on both the
 * server side and the app side and marks it as current. One test also runs a second broker, a
 * second host and a UDP discovery responder on loopback ports, pointing the app at them through
 * preferences before launch. tearDown closes the main screen and stops AppProcess after every
 * test.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.onWifi;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.runStartedServices;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.server;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.google.gson.JsonObject;
import com.alnonix.lmiotappv4.ui.fragment.AreaFragment;
import com.alnonix.lmiotappv4.ui.fragment.AutoFragment;
import com.alnonix.lmiotappv4.ui.fragment.HomeFragment;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.alnonix.lmiotappv4.ui.fragment.VoiceFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

import stand_in.host.HostStandIn;

/**
 * The main screen from the program's start: its tabs, the MQTT server read from the settings
 * server, and the cloud account registered and logged in on the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch() in each test and replaced when a test launches again, so tearDown closes
     * only the latest screen.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        close(main);
        AppProcess.stop();
    }

    /**
     * Matches on cmd and the id field of the data; a request without an id is compared as an empty
     * string, so it matches only an empty user.
     */
    static boolean cloudRequest(String cmd, String user) throws Exception {
        for (HostStandIn.Request r : standIn().received()) {
            if (r.cmd.equals(cmd) && user.equals(r.data.has("id") ? r.data.get("id").getAsString() : "")) return true;
        }
        return false;
    }

    /**
     * A null opcmd matches any opcmd; checked exceptions are rethrown unchecked so that the method
     * can be called from await lambdas.
     */
    static boolean hostRequest(String hostId, String cmd, String opcmd) {
        try {
            for (HostStandIn.Request r : standIn().received()) {
                if (r.topic.equals(hostId) && r.cmd.equals(cmd) && (opcmd == null || opcmd.equals(r.opcmd()))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A host this user administers, with a switch (on) and a scene, left as the last used one. */
    static String lastUsedHost(String user) throws Exception {
        // Sets up the server side (the host, the user as admin, one switch that is on, one scene)
        // and the app side (the host row and CURRENT_HOST_ID), so the app starts with this host
        // already chosen.
        String hostId = newId("h");
        standIn().addHost(hostId).name = "Home " + hostId;
        standIn().addHostUser(hostId, user, "admin");
        JsonObject lamp = standIn().addDevice(hostId, "sw" + hostId, "switch", "Lamp");
        lamp.addProperty("status", "on");
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", "sc" + hostId);
        scene.addProperty("scene_name", "Evening");
        standIn().getHost(hostId).scenes.put("sc" + hostId, scene);
        SceneConfig host = new SceneConfig(hostId);
        host.setScheme("Home " + hostId);
        host.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(host);
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        return hostId;
    }

    @Test
    public void logsInToTheLastUsedHostAndSyncsItsDevicesStatesAndScenes() throws Exception {
        String user = freshApp();
        String hostId = lastUsedHost(user);
        main = launch();

        // Each wait polls; the device and scene checks pass only once rows for this host have been
        // written to the database.
        await("no login to the host", () -> hostRequest(hostId, "1002", null));
        await("devices not in the database", () ->
                AppDatabase.getDatabase().getDeviceDao().findDevice(hostId, "sw" + hostId) != null);
        await("scenes not in the database", () ->
                !AppDatabase.getDatabase().getSceneDao().getScenesByHostId(hostId).isEmpty());
        DeviceDetail lamp = AppDatabase.getDatabase().getDeviceDao().findDevice(hostId, "sw" + hostId);
        assertEquals("Lamp", lamp.getDeviceName());
        assertEquals("on", lamp.getStatus());
        // The scene's name is read back from the row's type field.
        assertEquals("Evening", AppDatabase.getDatabase().getSceneDao().getScenesByHostId(hostId).get(0).getType());
        assertEquals(hostId, PreferenceUtils.getString("CURRENT_HOST_ID", ""));
    }

    @Test
    public void startShowsTabsReadsServerListAndLogsInToTheCloud() throws Exception {
        String user = freshApp();
        int closedPort;
        // Binding port 0 and then closing the socket yields a loopback port that nothing listens
        // on, which serves as the stale server below.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        // a stale server: the first start can't connect, and takes the server from the list
        PreferenceUtils.putString("MQTT_SERVER_IP", "127.0.0.1:" + closedPort);
        main = launch();

        MainActivity activity = main.get();
        // The home tab is shown first, and all five tab fragments are counted by type among those
        // already added.
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        int tabs = 0;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment || f instanceof AreaFragment || f instanceof VoiceFragment
                    || f instanceof AutoFragment || f instanceof PersonalFragment) tabs++;
        }
        assertEquals(5, tabs);
        // Each tap must switch the shown fragment to that tab's class.
        tap(activity.findViewById(R.id.navigation_auto));
        assertTrue(shownFragment(activity) instanceof AutoFragment);
        tap(activity.findViewById(R.id.navigation_area));
        assertTrue(shownFragment(activity) instanceof AreaFragment);
        tap(activity.findViewById(R.id.navigation_me));
        assertTrue(shownFragment(activity) instanceof PersonalFragment);
        tap(activity.findViewById(R.id.navigation_voice));
        assertTrue(shownFragment(activity) instanceof VoiceFragment);

        String broker = server();
        // The stored server changes from the closed port to the broker's address once the list has
        // been read.
        await("the server list was not read", () -> broker.equals(PreferenceUtils.getString("MQTT_SERVER_IP", "")));
        assertTrue(main.get() != null);
        // Closing and launching again checks that the second start uses the server saved by the
        // first.
        close(main);

        // the next start connects to that server, registers the account and logs in
        main = launch();
        await("no cloud login", () -> {
            try {
                // cloudRequest declares Exception, so it is wrapped to be called inside the
                // lambda.
                return cloudRequest("3002", user);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // This is asserted, not awaited: once the 3002 request is seen, the 3001 request from the
        // same user must already have been recorded.
        assertTrue(cloudRequest("3001", user));
        await("not registered", () -> PreferenceUtils.getBoolean("MQTT_SERVER_CLOUD_REGISTERED", false));
        // the home header picture named by the settings server
        String picture = com.alnonix.lmiotappv4.ui.MainScreenTestSupport.settings().baseUrl() + "/home.png";
        await("no header picture", () -> picture.equals(PreferenceUtils.getString("HOME_HEADER_IMAGE", "")));
    }

    @Test
    public void findsTheHostOnTheLanAndLogsInThroughItsLocalBroker() throws Exception {
        String user = freshApp();
        onWifi();
        String hostId = lastUsedHost(user);
        // the gateway's own broker on the LAN, and the gateway answering there
        stand_in.host.Broker lanBroker = new stand_in.host.Broker();
        HostStandIn lanHost = null;
        int lanPort = 0;
        // Up to three attempts: on MqttException the broker is stopped and a new free port is
        // tried, and the exception from the third attempt is rethrown.
        for (int attempt = 0; lanHost == null; attempt++) {
            // a port chosen here: moquette can report 0 when asked for its port too early
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                lanPort = free.getLocalPort();
            }
            try {
                lanBroker.start(lanPort);
                // This second host serves the LAN broker's port, separate from the one standIn()
                // returns.
                lanHost = new HostStandIn().start(lanPort);
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                lanBroker.stop();
                if (attempt == 2) throw e;
            }
        }
        lanHost.addHost(hostId);
        lanHost.addHostUser(hostId, user, "admin");
        int listenPort;
        // A free UDP port found the same way, used as the port the app listens on.
        try (java.net.DatagramSocket s = new java.net.DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            listenPort = s.getLocalPort();
        }
        stand_in.host.LanDiscovery lan = new stand_in.host.LanDiscovery(listenPort);
        // The responder is built with listenPort, and start() returns the port it takes searches
        // on; the two preferences below point the app at these ports.
        int searchPort = lan.start();
        lan.addHost(hostId, "00:11:22:33:44:55", "127.0.0.1");
        PreferenceUtils.putInt("UDP_LISTEN_PORT", listenPort);
        PreferenceUtils.putInt("UDP_SEND_PORT", searchPort);
        // All three preferences have to be set before launch for the app to use these ports.
        PreferenceUtils.putString("HOST_MQTT_PORT", String.valueOf(lanPort));
        try {
            main = launch();
            // Exactly one UDPGetService start is expected.
            assertEquals(1, runStartedServices(UDPGetService.class));
            // the app searches every few seconds; each search is one UDPSendService start
            await("no search sent", () -> runStartedServices(UDPSendService.class) > 0 && !lan.searches().isEmpty());
            HostStandIn local = lanHost;
            // The login is looked for on lanHost's requests, showing that it went through the LAN
            // broker rather than the shared one.
            await("no login through the host's local broker", () -> {
                for (HostStandIn.Request r : local.received()) {
                    if (r.cmd.equals("1002") && r.topic.equals(hostId)) return true;
                }
                return false;
            });
            // The app's HOST server address must end up as loopback with the LAN port.
            assertEquals("127.0.0.1:" + lanPort,
                    com.alnonix.alnonix_mqtt_sdk.MqttManager.getInstance().getMqttServerIp("HOST"));
        } finally {
            // The finally block stops the extra servers even if a wait fails, and main is set to
            // null so tearDown does not close the screen a second time.
            close(main);
            main = null;
            lan.stop();
            lanHost.stop();
            lanBroker.stop();
        }
    }

    @Test
    public void aHostThatDoesNotKnowTheUserRefusesTheLogin() throws Exception {
        String user = freshApp();
        String hostId = newId("h");
        // The host exists on the server, but addHostUser is never called, so it has no record of
        // this user.
        standIn().addHost(hostId).name = "Neighbour";
        SceneConfig host = new SceneConfig(hostId);
        host.setScheme("Neighbour");
        host.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(host);
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        String refused = home.getString(R.string.main_home_host_not_same_mark);
        // The refusal text appears in the home tab's host state and is shown in red.
        await("the refusal is not shown", () -> home.getHostStateText().contains(refused));
        assertEquals(android.graphics.Color.RED, home.getHostStateColor());
        // The refused host holds no session, and no devices were stored for it.
        assertTrue(standIn().getHost(hostId).sessions.isEmpty());
        assertTrue(AppDatabase.getDatabase().getDeviceDao().getDevicesByHost(hostId).isEmpty());
    }
}
