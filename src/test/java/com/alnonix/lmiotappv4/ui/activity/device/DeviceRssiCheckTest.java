package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stand_in.host.HostStandIn;

/**
 * The host's signal check: the Zigbee devices are asked for their state, and each one's reported
 * signal strength is shown; devices that report none say so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRssiCheckTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    /**
     * Measures and lays the list out first, because a RecyclerView creates no view holders before
     * layout. A row whose extra layout has no child yields the empty string instead of failing.
     */
    private static String signal(RecyclerView rv, int position) {
        DevicesTestSupport.layout(rv);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        LinearLayout extra = row.findViewById(R.id.item_rv_device_list_extra_layout);
        return extra.getChildCount() == 0 ? "" : ((TextView) extra.getChildAt(0)).getText().toString();
    }

    /** Whether the host was asked for the state of exactly these devices. */
    private static boolean asked(String ids) {
        try {
            for (HostStandIn.Request r : standIn().received()) {
                // Any request with another opcmd is skipped.
                if (!"0100C".equals(r.opcmd())) continue;
                List<String> devices = new ArrayList<>();
                for (JsonElement e : r.data.getAsJsonArray("dev_list")) devices.add(e.getAsJsonObject().get("devID").getAsString());
                // List.toString gives the form "[near, far]", so a request matches only if it has
                // the same ids in the same order and no others. A request that also named the
                // Wi-Fi device would not match.
                if (devices.toString().equals(ids)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void showsEachZigbeeDevicesReportedSignal() throws Exception {
        // Switches the type configuration to DevicesTestSupport's set, where 0100/0001 and
        // 0202/0001 are marked as Zigbee devices.
        DevicesTestSupport.setUp(t);
        t.addDevice("near", "0100", "0001", "Near");
        t.addDevice("far", "0202", "0001", "Far");
        // Has the same type as near, but commun_mode wifi keeps it out of the state request, and
        // its row shows the fixed text checked at the end.
        t.addDevice("wifi", "0100", "0001", "Wi-Fi plug").addProperty("commun_mode", "wifi");
        t.sync();

        DeviceRSSICheckActivity screen = DevicesTestSupport.show(DeviceRSSICheckActivity.class, new Intent()).get();
        RecyclerView rv = screen.findViewById(R.id.activity_device_list_rv);
        await("the devices are listed", () -> rv.getAdapter().getItemCount() == 3);
        // The first row starts with the fixed text shown before any report arrives.
        assertEquals("正在获取信号", signal(rv, 0));

        // the screen asks the host for its Zigbee devices' state (half a second after listing
        // them); read, the devices report it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await("the Zigbee devices are asked for", () -> asked("[near, far]"));
        standIn().pushDeviceState(t.hostId, "near", "rssi", "-45");
        standIn().pushDeviceState(t.hostId, "far", "rssi", "-82");

        await("the reported signals are shown", () -> {
            // Each check advances the main looper by 200 ms, so work posted to the main thread
            // runs before the row is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return signal(rv, 0).equals(screen.getString(R.string.device_common_rssi_excellent, -45));
        });
        // -45 maps to the excellent wording and -82 to the poor one, and each string is formatted
        // with the number itself.
        assertEquals(screen.getString(R.string.device_common_rssi_poor, -82), signal(rv, 1));
        assertEquals("无需获取信号", signal(rv, 2));
    }
}
