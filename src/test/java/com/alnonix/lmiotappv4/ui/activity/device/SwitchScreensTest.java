package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.LightSwitchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switches: a dimmable light shows its state, is switched and opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SwitchScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @Test
    public void lightShowsItsStateAndSwitches() throws Exception {
        t.addDevice("lamp1", "0100", "0101", "Hall light").addProperty("lumin", "40");
        t.sync();

        LightSwitchActivity screen = t.open("lamp1", "01000101");
        TextView name = screen.findViewById(R.id.device_switch_light_name_tv);
        TextView state = screen.findViewById(R.id.device_switch_light_state_tv);
        await("the device's state is shown", () -> state.getText().toString().contains("40%"));
        assertEquals("Hall light", name.getText().toString());

        ImageButton power = screen.findViewById(R.id.device_switch_light_control_btn);
        power.performClick();
        t.awaitRequest("01005", "onoff", "on");
        int on = ContextCompat.getColor(screen, R.color.origin);
        await("the gateway's pushed state turns the button on", () ->
                ImageViewCompat.getImageTintList(power) != null && ImageViewCompat.getImageTintList(power).getDefaultColor() == on);

        screen.findViewById(R.id.device_switch_light_detail_btn).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("lamp1", detail.getStringExtra("deviceId"));
    }
}
