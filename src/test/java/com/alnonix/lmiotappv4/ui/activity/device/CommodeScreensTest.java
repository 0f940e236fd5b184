/*
 * Checks the smart toilet screen, which has power gating and a report page. The device starts
 * online with property "0016" at "00". A mode tap is first refused with a toast; the power button
 * then sends "0016" = "01", and after that the same mode tap must reach the device. A last tap
 * opens the health report screen, whose WebView must load an https page carrying a sessionId.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.commode.CommodeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Commode: the screen shows its settings; a mode works only once the seat is switched on; its
 * report pages are fetched over https.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = DeviceScreenTestSupport.OWN_SANDBOX)
public class CommodeScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @Test
    public void commodeShowsItsStateAndTakesAModeOnceOn() throws Exception {
        JsonObject seat = t.addDevice("wc1", "0402", "0001", "Toilet");
        seat.addProperty("onoffline", "online");
        seat.addProperty("0016", "00");
        seat.addProperty("0014", "02");
        t.sync();

        CommodeActivity screen = t.open("wc1", "04020001");
        TextView status = screen.findViewById(R.id.activity_device_commode_status_tv);
        TextView seatTemp = screen.findViewById(R.id.activity_device_commode_seat_temp_tv);
        await("the reported state is shown", () -> status.getText().toString().equals(screen.getString(R.string.device_commode_online)));
        // The seat temperature is read right after the status wait, with no wait of its own,
        // because both come from the same sync.
        assertEquals("37℃", seatTemp.getText().toString());

        screen.findViewById(R.id.activity_device_commode_fun_2).performClick();
        // While "0016" is still "00", the mode button only shows the "open first" toast.
        assertEquals(screen.getString(R.string.device_air_open_first), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.activity_device_commode_control_btn).performClick();
        t.awaitRequest("01005", "0016", "01");
        // The mode click is repeated inside the wait, because it goes through only after the
        // pushed power state reaches the screen. received returns non-null once a "01005" request
        // with "0001" = "02" has arrived.
        await("the pushed power state lets the mode through", () -> {
            screen.findViewById(R.id.activity_device_commode_fun_2).performClick();
            return DeviceScreenTestSupport.received("01005", "0001", "02") != null;
        });

        // the health report page is fetched over https
        screen.findViewById(R.id.activity_device_commode_health_tv).performClick();
        Activity health = t.start(shadowOf(screen).getNextStartedActivity());
        // The health screen is started from the intent the tap produced; only the scheme, path and
        // sessionId parameter are checked, since the session value varies.
        assertTrue(shadowOf((WebView) health.findViewById(R.id.activity_device_commode_html_wv)).getLastLoadedUrl().startsWith("https://commode-h5.example/Toilet/CheckPage?sessionId="));
    }
}
