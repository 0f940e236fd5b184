/*
 * Checks that the bus-connected air conditioner screen shows its reported state and sends changes.
 * The test adds a device through the rule t, sets its reported properties and syncs, then opens
 * the screen under the key made of the two codes, "A001" and "0001". It waits until the setpoint,
 * actual temperature and mode appear. It then clicks the raise and heat buttons and waits, first
 * for each "10000" request and then for the answer to show.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.other.AirControllerActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** 485 air conditioner: the screen reads the unit over the bus and changes its setpoint, then its mode. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = DeviceScreenTestSupport.OWN_SANDBOX)
public class AirControllerScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @Test
    public void airConditionerShowsItsStateAndChangesMode() throws Exception {
        JsonObject ac = t.addDevice("ac1", "A001", "0001", "Living room AC");
        // Both later changes travel as "10000" requests, which is why commun_mode is set to a bus
        // value here.
        ac.addProperty("commun_mode", "bus1");
        ac.addProperty("onoff", "1");
        ac.addProperty("mode", "cool");
        ac.addProperty("tmset", "24");
        ac.addProperty("tmact", "27");
        ac.addProperty("fanspeed", "low");
        t.sync();

        AirControllerActivity screen = t.open("ac1", "A0010001");
        TextView setting = screen.findViewById(R.id.activity_device_air_controller_temp_setting_tv);
        TextView actual = screen.findViewById(R.id.activity_device_air_controller_temp_tv);
        TextView mode = screen.findViewById(R.id.activity_device_air_controller_mode_tv);
        // The state arrives asynchronously after the screen opens, so each text is polled with
        // await rather than read once. Only the first wait carries a message.
        await("the unit's state is shown", () -> setting.getText().toString().equals(screen.getString(R.string.device_air_setting_temp, "24")));
        await("", () -> actual.getText().toString().equals(screen.getString(R.string.device_air_actual_temp, "27")));
        await("", () -> mode.getText().toString().equals(screen.getString(R.string.device_air_cool) + "模式"));

        // One step up from the reported setpoint of 24 gives the 25 that the request wait below
        // expects.
        screen.findViewById(R.id.activity_device_air_controller_temp_high_tv).performClick();
        // The setpoint goes out only after the main looper's clock has moved past that pause.
        // Without this the request wait would find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pause before the setpoint is sent
        t.awaitRequest("10000", "value", "25");
        screen.findViewById(R.id.activity_device_air_controller_mode_heat_tv).performClick();
        t.awaitRequest("10000", "value", "heat");
        // The mode label follows the bus's answer, not the click itself, so the test waits for it.
        await("the bus's answer shows the new mode", () -> mode.getText().toString().equals(screen.getString(R.string.device_air_heat) + "模式"));
    }
}
