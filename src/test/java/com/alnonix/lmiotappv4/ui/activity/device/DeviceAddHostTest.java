/*
 * Two tests of the screen that adds a host. The first builds a LAN search on loopback: a
 * LanDiscovery responder listens on a search port, the UDP listening service takes replies on a
 * reply port, and a search is sent by calling the send service's onHandleIntent directly. The
 * hosts that answer appear in a dialog, and picking one must connect to that host's broker,
 * register the user as admin, store the host, and then drop that connection. The second test swaps
 * in a TestScheduler as RxJava's computation scheduler, to check that the screen itself sends a
 * search with command "0002" after five seconds.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.MqttService;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import stand_in.host.LanDiscovery;
import stand_in.host.PahoServiceBinding;

/**
 * Registering a new host found on the LAN: while the home screen's search runs underneath, the hosts
 * that answer are offered; picking one connects to its broker and registers the user there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddHostTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    private LanDiscovery lan;
    private ServiceController<UDPGetService> listening;

    /**
     * Only the first test sets these fields, so the null checks let the second test's teardown
     * pass as well.
     */
    @After
    public void tearDown() {
        if (listening != null) listening.destroy();
        if (lan != null) lan.stop();
    }

    @Test
    public void aHostOnTheLanIsRegistered() throws Exception {
        DevicesTestSupport.setUp(t);
        Application app = RuntimeEnvironment.getApplication();
        MainScreenTestSupport.onWifi();
        PahoServiceBinding.bind(app);
        int replyPort;
        // Opening a DatagramSocket with no port gets a free local port from the system. The socket
        // is closed at once so that the listening service can bind that port itself.
        try (DatagramSocket s = new DatagramSocket()) {
            replyPort = s.getLocalPort();
        }
        lan = new LanDiscovery(replyPort);
        // start returns the port on which the responder waits for searches, which the app is then
        // pointed at.
        int searchPort = lan.start();
        String newHost = newId("h");
        standIn().addHost(newHost);
        // the host's own broker: here the stand-in's, under another name than the app's connection
        String hostBroker = "localhost:" + t.server.substring(t.server.indexOf(':') + 1);
        lan.addHost(newHost, "A0:B1:C2:D3:E4:F5", hostBroker);
        String neighbour = newId("h");
        // A second host with its own MAC on the same broker makes the dialog list two entries, so
        // the pick has to choose the right one.
        lan.addHost(neighbour, "A0:B1:C2:D3:E4:F6", hostBroker);
        // Pointing the broadcast address and the send port at loopback and the responder makes the
        // app's searches reach LanDiscovery.
        PreferenceUtils.putString("UDP_BROADCAST_IP", "127.0.0.1");
        PreferenceUtils.putInt("UDP_SEND_PORT", searchPort);

        // the home screen's LAN search below this screen (HomePresenter): listening, then searching
        listening = Robolectric.buildService(UDPGetService.class, new Intent(app, UDPGetService.class)
                .putExtra("broadcastIp", "127.0.0.1").putExtra("broadcastPort", replyPort)).create().startCommand(0, 1);
        DeviceAddHostActivity screen = DevicesTestSupport.show(DeviceAddHostActivity.class, new Intent()).get();
        // The search body is a "0002" message built around the user's UDPFind publish, the same
        // command the second test expects the screen to send.
        Intent search = new Intent(app, UDPSendService.class)
                .putExtra("content", new IApi("").createMsg("", "0002", new UDPFind.Publish(t.user), ""))
                .putExtra("broadcastIp", "127.0.0.1").putExtra("broadcastPort", searchPort);
        UDPSendService sender = Robolectric.buildIntentService(UDPSendService.class, search).create().get();
        // buildIntentService does not handle the intent, so the protected onHandleIntent is made
        // accessible and called. This sends the search on the test thread.
        Method send = UDPSendService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        send.setAccessible(true);
        send.invoke(sender, search);

        MaterialDialog found = DevicesTestSupport.awaitDialog("the hosts on the LAN are offered");
        await("both hosts are offered", () -> found.getItems().size() == 2 && found.getItems().contains(neighbour));
        // The entry is picked by the index of newHost, so its position among the offered hosts
        // does not matter.
        DevicesTestSupport.pick(found, found.getItems().indexOf(newHost));
        await("the app connects to the host's broker", () -> MqttManager.getInstance().getService(hostBroker) != null
                && MqttManager.getInstance().getService(hostBroker).getStates() == MqttService.MQTT_STATE_CONNECTED);
        // Moves the main looper's clock on three seconds for the steps the screen schedules after
        // the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        await("the host is registered", () -> DevicesTestSupport.showingDialog() != null && DevicesTestSupport.showingDialog().getContentView() != null
                && DevicesTestSupport.showingDialog().getContentView().getText().toString().contains(newHost));
        // Registration leaves the user with the "admin" role in the new host's user map.
        assertEquals("admin", standIn().getHost(newHost).users.get(t.user));
        await("the host is kept in the host list", () -> AppDatabase.getDatabase().getHostDao().get(newHost) != null);
        // The connection opened for registering is removed from MqttManager once the host is
        // stored.
        await("the registration connection is closed", () -> MqttManager.getInstance().getService(hostBroker) == null);
    }

    @Test
    public void withNoHostRegisteredTheScreenSearchesTheLan() throws Exception {
        DevicesTestSupport.setUp(t);
        Application app = RuntimeEnvironment.getApplication();
        MainScreenTestSupport.onWifi();
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets the TestScheduler, so the screen's
        // timed search fires only when the test moves that clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // Drains the services started before the screen opens, so the next one read afterwards
            // is the screen's own search.
            while (shadowOf(app).getNextStartedService() != null) { }
            DevicesTestSupport.show(DeviceAddHostActivity.class, new Intent());
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            Intent search = shadowOf(app).getNextStartedService();
            assertNotNull("no LAN search was sent", search);
            assertEquals(UDPSendService.class.getName(), search.getComponent().getClassName());
            // The content extra is parsed as JSON, and its head.cmd must be the search command
            // "0002".
            assertEquals("0002", JsonParser.parseString(search.getStringExtra("content")).getAsJsonObject()
                    .getAsJsonObject("head").get("cmd").getAsString());
        } finally {
            // The reset sits in finally, so the default schedulers come back even when an
            // assertion fails and later tests do not inherit the frozen clock.
            RxJavaPlugins.reset();
        }
    }
}
