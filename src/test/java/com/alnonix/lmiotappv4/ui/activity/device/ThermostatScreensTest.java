/*
 * Checks TempControllerActivity against one synced thermostat. open prepares the device and waits
 * for its setting to show, and warmer taps the raise button and moves the main looper on. Each
 * test then checks the request that was sent and the text shown. One test follows a normal raise
 * and a later push from the device; the other starts at 32 to check the upper bound.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempControllerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Thermostats: the screen shows the reported temperatures and sets a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = DeviceScreenTestSupport.OWN_SANDBOX)
public class ThermostatScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    /**
     * Adds th1 with the given setting, then sets onoff and indoor_temp on the host record's copy
     * before sync. Returns once the setting text exactly equals the given value.
     */
    private TempControllerActivity open(DeviceScreenTestSupport t, String temp) throws Exception {
        t.addDevice("th1", "0301", "0001", "Bedroom").addProperty("temp", temp);
        SdkTestSupport.standIn().getHost(t.hostId).devices.get("th1").addProperty("onoff", "on");
        SdkTestSupport.standIn().getHost(t.hostId).devices.get("th1").addProperty("indoor_temp", "22");
        t.sync();
        TempControllerActivity screen = t.open("th1", "03010001");
        TextView setting = screen.findViewById(R.id.device_temp_control_temp_control_tv);
        await("the reported setting is shown", () -> setting.getText().toString().equals(temp));
        return screen;
    }

    /** Taps "warmer" and lets the one-second pause before sending pass. */
    private static void warmer(TempControllerActivity screen) {
        screen.findViewById(R.id.device_temp_control_temp_control_r_tv).performClick();
        // Moves Robolectric's main looper on by 1000 ms so the delayed send is due before the test
        // waits for the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void thermostatShowsItsStateAndSetsTheTemperature() throws Exception {
        TempControllerActivity screen = open(t, "24");
        TextView indoor = screen.findViewById(R.id.device_temp_control_temp_tv);
        TextView state = screen.findViewById(R.id.device_temp_control_state_tv);
        // Both texts are compared in full, so the 22 from indoor_temp and the on state must appear
        // in exactly these words.
        assertEquals("室温：22℃", indoor.getText().toString());
        assertEquals("设备开启中", state.getText().toString());
        // a button with no mark of its own shows its word
        assertEquals(screen.getString(R.string.device_control_warmer), ((TextView) screen.findViewById(R.id.device_temp_control_temp_control_r_tv)).getText().toString());

        warmer(screen);
        // 24 raised once must be sent as 25, and the value pushed from the device afterwards, 26,
        // must replace it on screen.
        t.awaitRequest("01005", "temp", "25");
        SdkTestSupport.standIn().pushDeviceState(t.hostId, "th1", "temp", "26"); // changed again at the device
        TextView setting = screen.findViewById(R.id.device_temp_control_temp_control_tv);
        await("the pushed temperature is shown", () -> setting.getText().toString().equals("26"));
    }

    @Test
    public void aSettingAboveTheMaximumIsNotSent() throws Exception {
        // Starts at the limit, so a single raise would go past it.
        TempControllerActivity screen = open(t, "32");

        warmer(screen);

        // 33 is over the 32 limit: the screen keeps and sends 32.
        assertEquals("32", t.awaitRequest("01005", "temp", "32").data.get("temp").getAsString());
        assertEquals("32", ((TextView) screen.findViewById(R.id.device_temp_control_temp_control_tv)).getText().toString());
    }
}
