package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.bathroom.SteamRoom2Activity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bathroom: a steam room shows its temperatures, switches a function, and its menu opens the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class BathroomScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @Test
    public void steamRoomShowsItsStateSwitchesSteamAndOpensItsDetail() throws Exception {
        JsonObject room = t.addDevice("sr1", "0401", "0002", "Steam room");
        room.addProperty("onoff", "on");
        room.addProperty("env_temp", "35");
        room.addProperty("steam_temp", "45");
        room.addProperty("steam", "off");
        t.sync();

        SteamRoom2Activity screen = t.open("sr1", "04010002");
        TextView real = screen.findViewById(R.id.activity_device_bath_steam_room_status_tv_1);
        TextView setting = screen.findViewById(R.id.activity_device_bath_steam_room_status_tv_2);
        await("the reported temperatures are shown", () -> real.getText().toString().endsWith(": 35")
                && setting.getText().toString().endsWith(": 45"));

        View steam = screen.findViewById(R.id.activity_device_bath_steam_room_fun_4);
        steam.performClick();
        View spinner = (View) steam.getTag();
        assertNotNull("the steam button waits for the device", spinner.getParent());
        t.awaitRequest("01005", "steam", "on");
        await("the pushed state ends the wait", () -> spinner.getParent() == null);
        assertEquals("on", SdkTestSupport.standIn().getHost(t.hostId).devices.get("sr1").get("steam").getAsString());

        shadowOf(screen).clickMenuItem(R.id.device_common_setting_action_settings);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sr1", detail.getStringExtra("deviceId"));
    }
}
