/*
 * Two tests of adding a device. The first seeds a room on both the host and the local database,
 * opens the device list, and follows "add" to the HTML add page. It then calls the page's
 * JavaScript bridge as the LAN button would, which opens the join screen and makes the host allow
 * joining. A device that joins must be shown, and renaming it and picking its room must reach the
 * host's record. Destroying the join screen must close joining again. The second test reads the
 * add page's private downloadUrl and checks that it defaults to an https download prefix.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddNormalActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stand_in.host.DevicesStandIn;

/**
 * Adding Zigbee/LAN devices: the device list's "add" opens the add page, whose LAN button lets the
 * host look for devices (permit-join); a device that joins is shown, named and put in a room, and
 * leaving the screen stops the search.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    @Test
    public void permitJoinShowsTheNewDeviceToNameAndPlace() throws Exception {
        DevicesStandIn gateway = DevicesTestSupport.setUp(t);
        // Points the add-page download prefix at the test server, which is the setting the second
        // test leaves unset.
        PreferenceUtils.putString("DEVICE_ADD_HTML_URL_PREFIX", MainScreenTestSupport.settings().baseUrl() + "/download/");
        JsonObject area = new JsonObject();
        area.addProperty("area_id", "b3");
        area.addProperty("area_name", "Porch");
        area.addProperty("area_level", "1");
        area.addProperty("parent_id", "a1");
        // The room goes into the host's areas here so that choosing it can update the host's
        // device record.
        standIn().getHost(t.hostId).areas.put("b3", area);
        // The local row mirrors the JSON above: name holds the area id "b3", code the host id,
        // type the parent id "a1", and value the room name.
        DeviceState2 room = new DeviceState2();
        room.setName("b3");
        room.setCode(t.hostId);
        room.setType("a1");
        room.setValue("Porch");
        AppDatabase.getDatabase().getAreaDao().insert(room);

        DeviceListActivity list = DevicesTestSupport.show(DeviceListActivity.class, new Intent()).get();
        // The add item starts DeviceAddActivity; started fetches that intent so that show can
        // build the screen from it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.device_list_action_add));
        DeviceAddActivity addPage = DevicesTestSupport.show(DeviceAddActivity.class,
                DevicesTestSupport.started(list, DeviceAddActivity.class)).get();
        WebView web = addPage.findViewById(R.id.activity_add_devices_list_wv);
        await("the bundled add page is loaded", () -> "file:///android_asset/add_device/Index.html".equals(shadowOf(web).getLastLoadedUrl()));
        String page = asset("add_device/Index.html");
        // The bundled page must really call add with 'LANScan', which ties the JSON passed to the
        // bridge below to a real button.
        assertTrue(page.contains("add('LANScan', [])"));

        // the page's "Zigbee / LAN device" button
        Object bridge = shadowOf(web).getJavascriptInterface("androidNotify");
        // The bridge class is known only at run time, so jsAddDevice is found and called by
        // reflection with the JSON the button would send.
        Method jsAddDevice = bridge.getClass().getMethod("jsAddDevice", String.class);
        jsAddDevice.setAccessible(true);
        jsAddDevice.invoke(bridge, "{\"redirect_type\":\"LANScan\",\"details_device_type\":[]}");
        ActivityController<DeviceAddNormalActivity> controller = DevicesTestSupport.show(DeviceAddNormalActivity.class,
                DevicesTestSupport.started(addPage, DeviceAddNormalActivity.class));
        DeviceAddNormalActivity adding = controller.get();
        // The join screen sends a "01001" request, and the gateway then reports joining as open
        // for this host.
        DevicesTestSupport.awaitRequest("01001", "opcode", "x");
        await("the host lets devices join", () -> gateway.isPermitJoinOpen(t.hostId));

        // join returns true only while joining is open, which is the contrast to the failed join
        // at the end.
        assertTrue(gateway.join(t.hostId, "new1", "0100", "0001", "Light 1"));
        // The detail views exist only after a device has joined, so the wait checks for the view
        // itself.
        await("the joined device is shown", () -> adding.findViewById(R.id.layout_device_add_detail_name_tv) != null);
        TextView name = adding.findViewById(R.id.layout_device_add_detail_name_tv);
        assertEquals("Light 1", name.getText().toString());
        assertEquals(View.VISIBLE, adding.findViewById(R.id.layout_device_add_detail_test_btn).getVisibility());

        name.performClick();
        DevicesTestSupport.input(DevicesTestSupport.awaitDialog("the name dialog"), "Porch light");
        await("it is renamed", () -> "Porch light".equals(name.getText().toString()));
        // Entering the name in the dialog must rename the device both on screen and in the host's
        // device_name.
        assertEquals("Porch light", standIn().getHost(t.hostId).devices.get("new1").get("device_name").getAsString());

        TextView areaText = adding.findViewById(R.id.layout_device_add_detail_area_tv);
        areaText.performClick();
        // Entry 0 of the room dialog is expected to be "Porch", the room seeded above.
        DevicesTestSupport.pick(DevicesTestSupport.awaitDialog("the room list"), 0);
        await("it is put in the room", () -> "Porch".equals(areaText.getText().toString()));
        // Choosing the room writes its id "b3" to the host's area_two_id.
        assertEquals("b3", standIn().getHost(t.hostId).devices.get("new1").get("area_two_id").getAsString());

        // Driving the join screen through pause, stop and destroy is what must close joining on
        // the host.
        controller.pause().stop().destroy();
        await("leaving stops the search", () -> !gateway.isPermitJoinOpen(t.hostId));
        // With joining closed, a later device is refused and join returns false.
        assertFalse(gateway.join(t.hostId, "late1", "0100", "0001", "Too late"));
    }

    @Test
    public void thePageBundleIsCheckedForOverHttpsByDefault() throws Exception {
        DevicesTestSupport.setUp(t);
        DeviceAddActivity addPage = DevicesTestSupport.show(DeviceAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class)).get();
        WebView web = addPage.findViewById(R.id.activity_add_devices_list_wv);
        // A registered androidNotify bridge is the sign that the page has loaded, and only then is
        // downloadUrl read.
        await("the add page is loaded", () -> shadowOf(web).getJavascriptInterface("androidNotify") != null);
        // downloadUrl is a private field of BaseHtmlActivity, so it is read by reflection. No
        // prefix is set in this test, so the value shows the default.
        java.lang.reflect.Field url = com.alnonix.lmiotappv4.ui.base.BaseHtmlActivity.class.getDeclaredField("downloadUrl");
        url.setAccessible(true);
        String bundle = String.valueOf(url.get(addPage));
        assertTrue(bundle, bundle.startsWith("https://appadmin.example/download/"));
    }

    /**
     * Reads a whole asset as text: the "\\A" delimiter matches only at the start of input, so
     * next() returns the entire stream as one token. An empty asset makes next() throw
     * NoSuchElementException. The try-with-resources block closes both the Scanner and the stream.
     */
    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.next();
        }
    }
}
