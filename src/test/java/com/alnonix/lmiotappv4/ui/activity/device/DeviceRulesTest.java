package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules and error paths of the device detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.setUp(t);
    }

    /**
     * Uses the intent the screen itself builds for the device id, then waits for deviceName, so
     * callers read the rows only after the screen has loaded its device.
     */
    private DeviceDetailActivity open(String deviceId) throws Exception {
        DeviceDetailActivity detail = DevicesTestSupport.show(DeviceDetailActivity.class,
                DeviceDetailActivity.createIntent(RuntimeEnvironment.getApplication(), deviceId)).get();
        await("the device is shown", () -> detail.deviceName != null);
        return detail;
    }

    @Test
    public void aRenameTheHostRefusesKeepsTheOldName() throws Exception {
        t.addDevice("sw1", "0100", "0001", "Hall light");
        t.sync();
        DeviceDetailActivity detail = open("sw1");
        standIn().getHost(t.hostId).devices.remove("sw1"); // the device left the gateway meanwhile

        detail.findViewById(R.id.activity_device_detail_item_name_tv).performClick();
        DevicesTestSupport.input(DevicesTestSupport.awaitDialog("the rename dialog"), "Desk lamp");

        // The rename still goes out to the gateway. The test then waits until no dialog is showing
        // before it checks anything.
        DevicesTestSupport.awaitRequest("10026", "device_name", "Desk lamp");
        await("the wait is over", () -> DevicesTestSupport.showingDialog() == null);
        TextView name = detail.findViewById(R.id.activity_device_detail_name_tv);
        // After the refusal, the shown name, the database row and the result all stay as they
        // were: the screen sets no result intent for the screen that opened it.
        assertEquals("Hall light", name.getText().toString());
        assertEquals("Hall light", AppDatabase.getDatabase().getDeviceDao().getDevice(t.hostId, "sw1").getDeviceName());
        assertNull(org.robolectric.Shadows.shadowOf(detail).getResultIntent());
    }

    @Test
    public void aLightTransitionOverFiveSecondsIsRefused() throws Exception {
        t.addDevice("dim1", "0100", "0101", "Dimmer").addProperty("trans_time", "20");
        t.sync();
        DeviceDetailActivity detail = open("dim1");
        TextView row = (TextView) detail.otherLayout.getChildAt(0);
        // The stored trans_time 20 is shown as 2, so the screen shows tenths of a second as
        // seconds.
        await("the current transition time", () -> row.getText().toString().equals(detail.getString(R.string.device_switch_light_color_change_duration, "2")));

        row.performClick();
        MaterialDialog input = DevicesTestSupport.awaitDialog("the transition time");
        // Input 6 would be sent as 60, which is over five seconds. The screen shows the range
        // toast instead, and no request carrying 60 reaches the gateway.
        DevicesTestSupport.input(input, "6");
        assertEquals(detail.getString(R.string.device_switch_light_color_change_duration_input), DevicesTestSupport.toast());
        assertNull(DeviceScreenTestSupport.received("10013", "trans_time", "60"));

        row.performClick();
        DevicesTestSupport.input(DevicesTestSupport.awaitDialog("the transition time"), "4");
        // Input 4 goes out as 40, and the row then shows 4.
        DevicesTestSupport.awaitRequest("10013", "trans_time", "40");
        await("the new time is shown", () -> row.getText().toString().equals(detail.getString(R.string.device_switch_light_color_change_duration, "4")));
    }
}
