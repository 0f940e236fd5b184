/*
 * Fills the host with a light and a curtain, opens the device list, and checks that the first row
 * is the light. It also checks that tapping the second row starts the curtain control screen with
 * cu1 as deviceId. Typing in the search field narrows the list to the light. A pushed "on" state
 * then leaves that row's icon on the normal background, which is read through the home fragment
 * tests' iconBackground.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.iconBackground;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.CurtainSwitchActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list: every device of the current host, tapping one opens its control screen, a search. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    @Test
    public void listsTheHostsDevicesAndOpensOne() throws Exception {
        DevicesTestSupport.setUp(t);
        t.addDevice("sw1", "0100", "0001", "Hall light");
        t.addDevice("cu1", "0202", "0001", "Bedroom curtain");
        t.sync();

        DeviceListActivity list = DevicesTestSupport.show(DeviceListActivity.class, new Intent()).get();
        RecyclerView rv = list.findViewById(R.id.activity_device_list_rv);
        // The adapter can still be null before the list loads, so it is null-checked inside the
        // wait.
        await("both devices are listed", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // Lays out the list so that view holders exist for positions 0 and 1.
        DevicesTestSupport.layout(rv);
        assertEquals("Hall light", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_rv_device_list_title_tv)).getText().toString());

        // Position 1 is the curtain, 0202/0001, which routes to CurtainSwitchActivity.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = DevicesTestSupport.started(list, CurtainSwitchActivity.class);
        assertEquals("cu1", opened.getStringExtra("deviceId"));

        // a search lists the light alone, and its row follows the state the light reports
        ((TextView) list.findViewById(R.id.activity_device_list_search_et)).setText("Hall");
        // Filtering is asynchronous, so the count is polled until only one row remains.
        await("the search lists the light alone", () -> rv.getAdapter().getItemCount() == 1);
        // The state is pushed from the host side after the search, so it reaches the filtered
        // list.
        SdkTestSupport.standIn().pushDeviceState(t.hostId, "sw1", "onoff", "on");
        await("the reported state is not shown", () -> iconBackground(DevicesTestSupport.itemView(rv, 0)) == R.drawable.shape_device_logo_normal);
    }
}
