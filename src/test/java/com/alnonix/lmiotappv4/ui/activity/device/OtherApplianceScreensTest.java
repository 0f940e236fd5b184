/*
 * Opens two appliance screens against synced devices and checks both directions: values the device
 * reports show on the buttons, and button taps send requests whose pushed results show again. The
 * door display's buttons are read through their background tint in marked; the drying rack's
 * button is read through isSelected.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.other.DoorDisplayActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Other appliances: a door display shows its light and signs and switches "do not disturb" on; a
 * drying rack's power button switches it on and off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = DeviceScreenTestSupport.OWN_SANDBOX)
public class OtherApplianceScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    /**
     * A button counts as marked only if it has a background tint list whose default colour equals
     * the given colour; no tint means unmarked.
     */
    private static boolean marked(View button, int color) {
        ColorStateList tint = button.getBackgroundTintList();
        return tint != null && tint.getDefaultColor() == color;
    }

    @Test
    public void doorDisplayShowsItsSignsAndSwitchesDoNotDisturb() throws Exception {
        // Properties 0000 and 0001 are set on the device before sync, and the screen must show
        // them as the green light and the disturb-off sign.
        JsonObject door = t.addDevice("dd1", "0601", "0001", "Room 101");
        door.addProperty("0000", "01");
        door.addProperty("0001", "00");
        t.sync();

        // The type string passed to open is the device's two codes joined, 0601 followed by 0001.
        DoorDisplayActivity screen = t.open("dd1", "06010001");
        int on = ContextCompat.getColor(screen, R.color.colorThemeAlnonix);
        View green = screen.findViewById(R.id.activity_device_door_display_light_green_btn);
        View disturbOn = screen.findViewById(R.id.activity_device_door_display_disturb_on_btn);
        View disturbOff = screen.findViewById(R.id.activity_device_door_display_disturb_off_btn);
        await("the reported light and sign are shown", () -> marked(green, on) && marked(disturbOff, on));

        // The tap must send property 0001 as 01. The marks only move after that state is pushed
        // back, and disturbOff then loses the theme colour.
        disturbOn.performClick();
        t.awaitRequest("01005", "0001", "01");
        await("the pushed state marks the sign", () -> marked(disturbOn, on) && !marked(disturbOff, on));
    }

    @Test
    public void dryingRackPowerButtonSwitchesItOnAndOffAgain() throws Exception {
        // Registers a device type config for codes 0403 and 0001 before the device is added and
        // its screen opened.
        DeviceTypeUtils.getInstant().updateConfig("{\"devlist\":["
                + DeviceScreenTestSupport.type("clothesDryer", "clothesDryer_1", "0403", "0001", "{}") + "]}");
        t.addDevice("dr1", "0403", "0001", "Rack");
        t.sync();

        View power = t.open("dr1", "04030001").findViewById(R.id.activity_device_drying_rack_control_btn);
        // Clicks are only made once the button has a listener, since performClick on a view
        // without one does nothing.
        await("the device was not loaded", power::hasOnClickListeners);
        power.performClick();
        t.awaitRequest("01005", "onoff", "on");
        // The off tap comes only after the pushed on state has selected the button, and it must
        // send onoff off.
        await("the pushed state marks the button", power::isSelected);
        power.performClick();
        t.awaitRequest("01005", "onoff", "off");
    }
}
