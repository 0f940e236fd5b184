/*
 * Opens the device detail screen straight from createIntent for one device and drives each of its
 * actions. Each action is checked in up to three places: the request the host received, the host's
 * own record via standIn(), and the app's AppDatabase. setUp gives every test the Zigbee light
 * sw1, and tests that need more data (a room, a Wi-Fi plug, a date code, a sensor) add it before
 * t.sync, so sync must come after that data is in place. The result intent's flag extra reports
 * what changed: 1 after a rename, 2 after a removal.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device detail screen (opened as the control screens' "detail" opens it): rename, icon, room,
 * removal of a Zigbee device and of a cloud Wi-Fi device, the firmware date the device reports,
 * and its history.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        // The light is marked as Zigbee through commun_mode. Sync is left to each test, so each
        // can add its own data first.
        DevicesTestSupport.setUp(t);
        t.addDevice("sw1", "0100", "0001", "Hall light").addProperty("commun_mode", "zigbee");
    }

    /**
     * Returns only after the name view shows the expected name, which means the device record has
     * loaded. Clicks on the returned screen then act on real data.
     */
    private DeviceDetailActivity open(String deviceId, String name) throws Exception {
        DeviceDetailActivity detail = DevicesTestSupport.show(DeviceDetailActivity.class,
                DeviceDetailActivity.createIntent(RuntimeEnvironment.getApplication(), deviceId)).get();
        TextView nameView = detail.findViewById(R.id.activity_device_detail_name_tv);
        await("the device is shown", () -> name.equals(nameView.getText().toString()));
        return detail;
    }

    @Test
    public void renameSendsTheNewNameAndKeepsIt() throws Exception {
        t.sync();
        DeviceDetailActivity detail = open("sw1", "Hall light");

        detail.findViewById(R.id.activity_device_detail_item_name_tv).performClick();
        // The typed name has spaces around it, yet request 10026 and every stored copy hold "Desk
        // lamp", so the name is trimmed before it is sent.
        DevicesTestSupport.input(DevicesTestSupport.awaitDialog("the rename dialog"), "  Desk lamp ");

        DevicesTestSupport.awaitRequest("10026", "device_name", "Desk lamp");
        TextView nameView = detail.findViewById(R.id.activity_device_detail_name_tv);
        await("the new name is shown", () -> "Desk lamp".equals(nameView.getText().toString()));
        // The database is looked up by host id and device id, and the save is asynchronous, so it
        // is polled.
        await("and saved", () -> "Desk lamp".equals(AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "sw1").getDeviceName()));
        assertEquals("Desk lamp", standIn().getHost(t.hostId).devices.get("sw1").get("device_name").getAsString());
        Intent result = shadowOf(detail).getResultIntent();
        // Flag 1 is what a rename leaves for the screen that opened the detail.
        assertEquals(1, result.getIntExtra("flag", 0));
    }

    @Test
    public void changingTheIconStoresItOnTheDevice() throws Exception {
        t.sync();
        DeviceDetailActivity detail = open("sw1", "Hall light");

        detail.findViewById(R.id.activity_device_detail_icon_iv).performClick();
        // The icon picker is started, not launched, so the recorded intent is shown by hand.
        Intent select = DevicesTestSupport.started(detail, DeviceIconSelectActivity.class);
        DeviceIconSelectActivity icons = DevicesTestSupport.show(DeviceIconSelectActivity.class, select).get();
        RecyclerView rv = icons.findViewById(R.id.activity_device_icon_select_rv);
        DevicesTestSupport.layout(rv);
        // Position 2 yields device_img 01000001_2, which is the device's type and subtype (0100 +
        // 0001) followed by the chosen index.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The picker finishes once the icon has been set, so finishing is the signal to read the
        // host record.
        await("the icon is set on the device", () -> icons.isFinishing());
        JsonObject device = standIn().getHost(t.hostId).devices.get("sw1");
        assertEquals("01000001_2", device.get("device_img").getAsString());
        // The icon update leaves device_name unchanged on the host.
        assertEquals("Hall light", device.get("device_name").getAsString());
    }

    @Test
    public void movingToARoomImportsItThere() throws Exception {
        // Kitchen (b7) is a level-1 area under parent a1 on the host side.
        JsonObject area = new JsonObject();
        area.addProperty("area_id", "b7");
        area.addProperty("area_name", "Kitchen");
        area.addProperty("area_level", "1");
        area.addProperty("parent_id", "a1");
        standIn().getHost(t.hostId).areas.put("b7", area);
        // The local room row reuses DeviceState2's fields: name holds the area id, code the host
        // id, type the parent id, and value the room name.
        DeviceState2 room = new DeviceState2();
        room.setName("b7");
        room.setCode(t.hostId);
        room.setType("a1");
        room.setValue("Kitchen");
        AppDatabase.getDatabase().getAreaDao().insert(room);
        // Sync comes after the room exists in both places, so the detail screen can offer it.
        t.sync();
        DeviceDetailActivity detail = open("sw1", "Hall light");

        detail.findViewById(R.id.activity_device_detail_item_area_tv).performClick();
        // Picks the first entry of the room list, which is expected to be Kitchen.
        DevicesTestSupport.pick(DevicesTestSupport.awaitDialog("the room list"), 0);

        TextView areaView = detail.findViewById(R.id.activity_device_detail_item_area_tv);
        await("the room is shown", () -> "Kitchen".equals(areaView.getText().toString()));
        // The host stores the room as area_two_id, and the app stores it as the device's secondary
        // area id.
        assertEquals("b7", standIn().getHost(t.hostId).devices.get("sw1").get("area_two_id").getAsString());
        await("and saved", () -> "b7".equals(AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "sw1").getSecondaryAreaId()));
    }

    @Test
    public void removingAZigbeeDeviceRemovesItFromTheHost() throws Exception {
        t.sync();
        DeviceDetailActivity detail = open("sw1", "Hall light");

        detail.findViewById(R.id.activity_device_detail_item_remove_btn).performClick();
        DevicesTestSupport.awaitDialog("the confirmation").getActionButton(DialogAction.POSITIVE).performClick();

        // A Zigbee removal goes to the host as request 01004, keyed by id.
        DevicesTestSupport.awaitRequest("01004", "id", "sw1");
        await("the screen closes", detail::isFinishing);
        assertFalse(standIn().getHost(t.hostId).devices.containsKey("sw1"));
        await("the device is gone from the app", () -> AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "sw1") == null);
        // Flag 2 tells the opener that the device was removed.
        assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("flag", 0));
    }

    @Test
    public void removingACloudWifiDeviceRemovesItFromTheAccount() throws Exception {
        // the user's cloud login, as the main screen makes it
        CloudApi cloud = new CloudApi(t.server, t.user);
        // The anonymous Result registers itself as the callback in its initializer, and get()
        // blocks until registerCloud answers with a session.
        String session = new Result<CloudRegister.Recv>() {{ cloud.registerCloud(this); }}.get().getSessionId();
        // The session is stored per server, where the app's later cloud calls look it up.
        MqttManager.getInstance().putCloudSessionId(t.server, session);
        subscribe(t.server, session);
        JsonObject plug = new JsonObject();
        plug.addProperty("device_code", "WF01");
        plug.addProperty("device_nice_name", "Wi-Fi plug");
        plug.addProperty("device_type", "wifiPlug");
        // An empty host_id means the plug belongs to the account and not to any host.
        plug.addProperty("host_id", "");
        standIn().wifiDevices().put("WF01", plug);
        // The current user is the plug's only user, so removing the device also drops its user
        // list.
        standIn().wifiUsers().put("WF01", new ArrayList<>(Arrays.asList(t.user)));
        t.sync();
        DeviceDetailActivity detail = open("WF01", "Wi-Fi plug");

        detail.findViewById(R.id.activity_device_detail_item_remove_btn).performClick();
        DevicesTestSupport.awaitDialog("the confirmation").getActionButton(DialogAction.POSITIVE).performClick();

        await("the screen closes", detail::isFinishing);
        assertFalse(standIn().wifiDevices().containsKey("WF01"));
        // The user entry is removed outright rather than left as an empty list.
        assertNull(standIn().wifiUsers().get("WF01"));
        await("the device is gone from the app", () -> AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "WF01") == null);
    }

    @Test
    public void showsTheFirmwareDateTheDeviceReports() throws Exception {
        // The date code must be on the host record before sync and before the screen asks for it.
        standIn().getHost(t.hostId).devices.get("sw1").addProperty("date_code", "20210315");
        t.sync();
        DeviceDetailActivity detail = open("sw1", "Hall light");

        // The detail screen requests the device's info with 01019 and fills the info row from the
        // answer.
        DevicesTestSupport.awaitRequest("01019", "id", "sw1");
        TextView info = detail.findViewById(R.id.activity_device_detail_item_info_tv);
        await("the date code is shown", () -> info.getText().toString().contains("20210315"));
    }

    @Test
    public void aSensorsHistoryOpensItsRecords() throws Exception {
        // A sensor typed 0402/0015 is added so that the history row appears.
        t.addDevice("door1", "0402", "0015", "Front door");
        t.sync();
        DeviceDetailActivity detail = open("door1", "Front door");

        // The history row becomes visible only after the device loads, so it is polled before the
        // click.
        await("the history row shows", () -> detail.findViewById(R.id.activity_device_detail_item_history_tv).isShown());
        detail.findViewById(R.id.activity_device_detail_item_history_tv).performClick();
        Intent records = DevicesTestSupport.started(detail, RecordActivity.class);
        assertEquals("door1", records.getStringExtra("id"));
        // deviceType joins type and subtype: 0402 + 0015 = 04020015.
        assertEquals("04020015", records.getStringExtra("deviceType"));
        assertTrue(records.getIntExtra("recordType", 0) == 2);
    }
}
