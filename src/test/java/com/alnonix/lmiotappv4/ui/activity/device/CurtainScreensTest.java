package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.AppCompatSeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.CurtainSwitchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Curtains: the screen shows how far the curtain is open and opens it. */
@RunWith(RobolectricTestRunner.class)
public class CurtainScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @Test
    public void curtainShowsItsPositionAndOpens() throws Exception {
        t.addDevice("cu1", "0202", "0001", "Window").addProperty("onoff", "32"); // hex 32: half open
        t.sync();

        CurtainSwitchActivity screen = t.open("cu1", "02020001");
        TextView state = screen.findViewById(R.id.device_switch_curtain_state_tv);
        AppCompatSeekBar position = screen.findViewById(R.id.device_switch_curtain_control_sb);
        await("the reported position is shown", () -> state.getText().toString().equals("50％"));
        assertEquals(50, position.getProgress());

        screen.findViewById(R.id.device_switch_curtain_btn_open).performClick();
        t.awaitRequest("01005", "onoff", "open");
        await("the pushed state shows the curtain opening", () -> state.getText().toString().equals(screen.getString(R.string.device_curtain_open)));
        assertEquals(100, position.getProgress());
    }
}
