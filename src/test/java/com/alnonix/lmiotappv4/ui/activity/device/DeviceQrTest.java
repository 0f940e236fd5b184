/*
 * Feeds QR texts to three screens (the normal adding screen, the host adding screen and the web
 * add page) and checks where each text is routed. Routing is checked through the request the host
 * receives, the activity that is started, a dialog, or a toast. setUp grants the camera permission
 * the scanner needs and points the add page's web view at the test server. addPage reaches the
 * page's own JavaScript bridge by reflection to press a button, the same call the page's script
 * would make.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddNormalActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockAddActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Adding by QR code: the scanner hands its text back to the screen that asked, which routes it as
 * the code does (a Zigbee device to the host, a host to registration, an NB lock to the lock
 * screen, a camera to the host); a text that is no known code is refused. A camera can also be
 * typed in by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceQrTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.setUp(t);
        DevicesTestSupport.grantCamera();
        // The add page's web view loads its page from this URL prefix, which here is the test
        // server's /download/ path.
        PreferenceUtils.putString("DEVICE_ADD_HTML_URL_PREFIX", MainScreenTestSupport.settings().baseUrl() + "/download/");
    }

    /**
     * Starts DeviceAddNormalActivity through its static start with an empty type list, then shows
     * the recorded intent by hand.
     */
    private DeviceAddNormalActivity addingScreen() throws InterruptedException {
        // the add page sits below; any activity stands for it here
        android.app.Activity page = DevicesTestSupport.show(android.app.Activity.class, new Intent()).get();
        DeviceAddNormalActivity.start(page, new ArrayList<DeviceAddTypes>());
        DeviceAddNormalActivity adding = DevicesTestSupport.show(DeviceAddNormalActivity.class, DevicesTestSupport.started(page, DeviceAddNormalActivity.class)).get();
        // the host's answer to "start adding" is toasted; the scan's toast must come after it
        await("the host starts adding", () -> adding.getString(R.string.device_add_start).equals(DevicesTestSupport.toast()));
        return adding;
    }

    /** The add page, one of its buttons pressed ("Scan": scan a QR code, "Camera": add a camera). */
    private DeviceAddActivity addPage(String button) throws Exception {
        DeviceAddActivity page = DevicesTestSupport.show(DeviceAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class)).get();
        WebView web = page.findViewById(R.id.activity_add_devices_list_wv);
        // The bridge is registered once the page has set up its web view, and pressing a button is
        // only possible after that.
        await("the add page is loaded", () -> shadowOf(web).getJavascriptInterface("androidNotify") != null);
        Object bridge = shadowOf(web).getJavascriptInterface("androidNotify");
        // setAccessible allows the reflective call even when the bridge's class is not public. The
        // JSON carries the button as redirect_type and an empty details_device_type.
        Method jsAddDevice = bridge.getClass().getMethod("jsAddDevice", String.class);
        jsAddDevice.setAccessible(true);
        jsAddDevice.invoke(bridge, "{\"redirect_type\":\"" + button + "\",\"details_device_type\":[]}");
        return page;
    }

    @Test
    public void aZigbeeDeviceCodeIsAddedByTheHost() throws Exception {
        DeviceAddNormalActivity adding = addingScreen();
        adding.findViewById(R.id.activity_add_devices_normal_qr_iv).performClick();
        // The text splits on # into Zha, the MAC, 1, 01, 0100 and 0001. The MAC becomes the mac of
        // request 0100F, and the host stores the device with zone_id 0001.
        DevicesTestSupport.scan(adding, "#Zha#00158D0001A2B3C4#1#01#0100#0001");

        DevicesTestSupport.awaitRequest("0100F", "mac", "00158D0001A2B3C4");
        // The detail name view exists only once the host has reported the new device to the
        // screen.
        await("the host reports the device", () -> adding.findViewById(R.id.layout_device_add_detail_name_tv) != null);
        assertEquals("0001", standIn().getHost(t.hostId).devices.get("00158D0001A2B3C4").get("zone_id").getAsString());
    }

    @Test
    public void aHostCodeRegistersTheHost() throws Exception {
        // A fresh host id on the host side, so registration cannot collide with the test's own
        // host.
        String newHost = newId("h");
        standIn().addHost(newHost);
        DeviceAddHostActivity hosts = DevicesTestSupport.show(DeviceAddHostActivity.class, new Intent()).get();
        hosts.findViewById(R.id.activity_add_devices_host_qr_iv).performClick();
        // There is a space between "#Host#" and the id, yet the host is registered under the bare
        // id.
        DevicesTestSupport.scan(hosts, "#Host# " + newHost);

        MaterialDialog done = DevicesTestSupport.awaitDialog("the host is registered");
        assertTrue(done.getContentView().getText().toString().contains(newHost));
        // Registration makes the current user admin of the new host.
        assertEquals("admin", standIn().getHost(newHost).users.get(t.user));
        await("the host is kept in the host list", () -> AppDatabase.getDatabase().getHostDao().get(newHost) != null);
        SceneConfig saved = AppDatabase.getDatabase().getHostDao().get(newHost);
        // The app keeps hosts as SceneConfig rows whose name is the host id.
        assertEquals(newHost, saved.getName());
    }

    @Test
    public void anNbLockCodeOpensTheLockAdding() throws Exception {
        DeviceAddActivity page = addPage("Scan");
        // The second #-field, 860012345678901, becomes the lock screen's deviceId.
        DevicesTestSupport.scan(page, "#Nb#860012345678901#000A#0001#PSM");

        Intent lock = DevicesTestSupport.started(page, NbLockAddActivity.class);
        assertEquals("860012345678901", lock.getStringExtra("deviceId"));
    }

    @Test
    public void aCameraCodeRegistersTheCameraWithTheHost() throws Exception {
        DeviceAddActivity page = addPage("Scan");
        // The camera text becomes the device id VSTB123456ABCDE, with the dashes removed and the
        // letters upper-cased.
        DevicesTestSupport.scan(page, "vstb-123456-abcde");

        // "is the camera online?" yes; then "add to my account?" no: it goes to this host
        MaterialDialog online = DevicesTestSupport.awaitDialog("the camera is shown");
        assertTrue(online.getContentView().getText().toString().contains("vstb-123456-abcde"));
        online.getActionButton(DialogAction.POSITIVE).performClick();
        await("the second question", () -> DevicesTestSupport.showingDialog() != null && DevicesTestSupport.showingDialog() != online);
        DevicesTestSupport.showingDialog().getActionButton(DialogAction.POSITIVE).performClick();

        // Adding to the host goes out as request 10012 with opcode bw.
        DevicesTestSupport.awaitRequest("10012", "opcode", "bw");
        java.util.Map<String, com.google.gson.JsonObject> devices = standIn().getHost(t.hostId).devices;
        await("the host keeps the camera", () -> devices.containsKey("VSTB123456ABCDE"));
        await("and the app lists it", () -> {
            DeviceDetail camera = AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "VSTB123456ABCDE");
            return camera != null && "camera".equals(camera.getDeviceType());
        });
    }

    @Test
    public void aCameraSetUpAfterItsCodeIsRegisteredWithTheHost() throws Exception {
        DeviceAddActivity page = addPage("Scan");
        DevicesTestSupport.scan(page, "vstb-654321-edcba");

        // "is the camera online?" no: the camera screen sets it up and hands its id back
        DevicesTestSupport.awaitDialog("the camera is shown").getActionButton(DialogAction.NEGATIVE).performClick();
        // The camera setup screen is started for a result, and its answer is supplied by hand with
        // the cameraId extra. That id is normalised the same way, giving VSTB654321EDCBA.
        Intent setUp = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(setUp, android.app.Activity.RESULT_OK, new Intent().putExtra("cameraId", "vstb-654321-edcba"));

        java.util.Map<String, com.google.gson.JsonObject> devices = standIn().getHost(t.hostId).devices;
        await("the host keeps the camera", () -> devices.containsKey("VSTB654321EDCBA"));
        await("and the app lists it", () -> AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "VSTB654321EDCBA") != null);
    }

    @Test
    public void aCameraAddedByHandKeepsItsPasswordForPlaying() throws Exception {
        DeviceAddActivity page = addPage("Camera");
        MaterialDialog ways = DevicesTestSupport.awaitDialog("the ways to add a camera");
        // Picks the third way to add a camera, which opens the manual form.
        DevicesTestSupport.pick(ways, 2);
        await("the camera's form", () -> DevicesTestSupport.showingDialog() != null && DevicesTestSupport.showingDialog() != ways);
        MaterialDialog form = DevicesTestSupport.showingDialog();
        ((EditText) form.findViewById(R.id.dialog_device_camera_add_name_et)).setText("Door");
        ((EditText) form.findViewById(R.id.dialog_device_camera_add_id_et)).setText("vstb-222222-bbbbb");
        ((EditText) form.findViewById(R.id.dialog_device_camera_add_pwd_et)).setText("secret");
        form.getActionButton(DialogAction.POSITIVE).performClick();
        await("the camera is added", () -> page.getString(R.string.add_success).equals(DevicesTestSupport.toast()));

        // kept where opening the camera looks for it
        assertEquals("secret", PreferenceUtils.getString("VSTB222222BBBBB", ""));
    }

    @Test
    public void aTextThatIsNoKnownCodeIsRefused() throws Exception {
        DeviceAddNormalActivity adding = addingScreen();
        adding.findViewById(R.id.activity_add_devices_normal_qr_iv).performClick();
        DevicesTestSupport.scan(adding, "hello, world");

        // The failure toast is the only reaction to the text.
        assertEquals(adding.getString(R.string.device_add_qr_failure), DevicesTestSupport.toast());
        TextView count = adding.findViewById(R.id.activity_add_devices_normal_count_tv);
        // The count text stays at "searching", so the adding session continues after a refused
        // scan.
        assertEquals(adding.getString(R.string.device_add_searching), count.getText().toString());
    }

    @Test
    public void aDeviceCodeWithoutItsTypesIsRefused() throws Exception {
        DeviceAddNormalActivity adding = addingScreen();
        adding.findViewById(R.id.activity_add_devices_normal_qr_iv).performClick();
        // A Zha code with only a MAC and no type fields is refused as unsupported.
        DevicesTestSupport.scan(adding, "#Zha#00158D0001A2B3C4");

        assertEquals(adding.getString(R.string.device_add_qr_failure_un_support), DevicesTestSupport.toast());
        // received returns null, so no 0100F request for that MAC reached the host.
        assertEquals(null, DeviceScreenTestSupport.received("0100F", "mac", "00158D0001A2B3C4"));
    }

    @Test
    public void aWebLoginCodeIsNotTakenByTheAddPage() throws Exception {
        // web login, background-music users and server changes are the home screen's codes
        DeviceAddActivity page = addPage("Scan");
        // A web-login URL gets the unsupported toast on the add page instead of being acted on.
        DevicesTestSupport.scan(page, "http://127.0.0.1/login?host=" + t.hostId + "#web_login");

        assertEquals(page.getString(R.string.device_add_qr_failure_un_support), DevicesTestSupport.toast());
    }
}
