/*
 * Drives a curtain switch from its control screen into the detail screen and then into the bind
 * screen, where it binds the one listed motor and later unbinds it. Each step waits for the
 * request the app sends and for the bind screen's result intent. It then checks the switch_bind_0
 * value kept by the host that standIn() returns. Results are handed back by hand: leave presses
 * back on the bind screen and passes its result to the detail screen, and the later reverse-row
 * clicks depend on that.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.CurtainSwitchActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A curtain switch's detail screen binds a curtain motor (DeviceBindActivity, mode 1), then
 * unbinds it; the gateway keeps the binding and the detail screen gets it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    /**
     * Supplies the host id, device records and sync used below; DevicesTestSupport.setUp must
     * receive it before any device is added.
     */
    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    /**
     * Returns the first child of the detail screen's otherLayout that is a TextView whose text
     * starts with the prefix, so a row may carry more text after its label. It returns null when
     * nothing matches; the await for the bind row treats that as "not yet shown", while a direct
     * performClick on it would throw.
     */
    private static View row(DeviceDetailActivity detail, String text) {
        LinearLayout rows = detail.otherLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        }
        return null;
    }

    /** The detail screen's "bind curtain motor" row opens the bind screen in mode 1. */
    private DeviceBindActivity openBind(DeviceDetailActivity detail) {
        // The row must start the bind screen for a result. The flag extra defaults to 0 here, so a
        // missing extra fails the assert instead of passing it.
        row(detail, "绑定窗帘电机").performClick();
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(1, request.getIntExtra("flag", 0));
        // The recorded intent is shown by hand, because Robolectric records started activities
        // without launching them.
        return DevicesTestSupport.show(DeviceBindActivity.class, request).get();
    }

    /**
     * This is null while the bind screen has set no result, and the awaits call "cm1".equals(...)
     * so a null result only keeps them waiting.
     */
    private static String bindId(Activity bind) {
        Intent result = shadowOf(bind).getResultIntent();
        return result == null ? null : result.getStringExtra("bindId");
    }

    /** Back from the bind screen: its result goes to the detail screen that asked for it. */
    private static void leave(DeviceDetailActivity detail, DeviceBindActivity bind) {
        // The back press sets the final result code and intent. receiveResult then delivers them
        // to the detail screen, with the bind intent as the request that was pending.
        bind.onBackPressed();
        shadowOf(detail).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
    }

    @Test
    public void bindsACurtainMotorAndUnbindsIt() throws Exception {
        DevicesTestSupport.setUp(t);
        // Splices one more type entry, for 0202/0002 with special.enableBind set to 1, in front of
        // the closing ]} of the default list. This only works if TYPES ends its array exactly that
        // way, and the wait for the bind row relies on the entry.
        DeviceTypeUtils.getInstant().updateConfig(DevicesTestSupport.TYPES.replace("]}", ",{\"app_device_type\":\"curtain\","
                + "\"app_device_subtype\":\"curtainSwitch\",\"mode_type\":\"curtain\",\"mode_subtype\":\"curtainSwitch\","
                + "\"device_type\":\"0202\",\"device_subtype\":\"0002\",\"special\":{\"enableBind\":\"1\"}}]}"));
        // Three candidates sit on the host: the switch itself (0202/0002), a motor (0202/0001) and
        // a light (0100/0001). The bind list must end up holding only the motor.
        t.addDevice("cs1", "0202", "0002", "Curtain switch");
        t.addDevice("cm1", "0202", "0001", "Curtain motor");
        t.addDevice("sw1", "0100", "0001", "Hall light");
        t.sync();

        // the switch's tile opens its screen (t.open would reset the company mark the detail needs)
        Activity home = DevicesTestSupport.show(Activity.class, new Intent()).get();
        // The type argument joins type and subtype, 0202 + 0002 = 02020002. The routing must pick
        // CurtainSwitchActivity, which started() checks.
        DeviceUtils.startDeviceActivity(home, t.hostId, "cs1", "02020002");
        CurtainSwitchActivity curtain = DevicesTestSupport.show(CurtainSwitchActivity.class,
                DevicesTestSupport.started(home, CurtainSwitchActivity.class)).get();
        TextView name = curtain.findViewById(R.id.device_switch_curtain_name_tv);
        await("the switch is shown", () -> "Curtain switch".equals(name.getText().toString()));
        curtain.findViewById(R.id.device_switch_curtain_detail_btn).performClick();
        Intent detailIntent = shadowOf(curtain).getNextStartedActivityForResult().intent;
        DeviceDetailActivity detail = DevicesTestSupport.show(DeviceDetailActivity.class, detailIntent).get();
        await("the bind row shows", () -> row(detail, "绑定窗帘电机") != null);

        DeviceBindActivity bind = openBind(detail);
        RecyclerView rv = bind.findViewById(R.id.activity_device_curtain_switch_bind_rv);
        // The bind screen asks for candidates with request 10021 carrying the switch's id. The
        // list then settles at one entry out of three devices, so neither the switch nor the light
        // is offered.
        DevicesTestSupport.awaitRequest("10021", "device_id", "cs1");
        await("only the motor is listed", () -> rv.getAdapter().getItemCount() == 1);
        // Without a layout pass, findViewHolderForAdapterPosition returns null for position 0.
        DevicesTestSupport.layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        DevicesTestSupport.awaitDialog("bind confirm").getActionButton(DialogAction.POSITIVE).performClick();

        // Binding writes the motor's id into the switch's switch_bind_0 field through request
        // 10013, and the bind screen returns it as bindId.
        DevicesTestSupport.awaitRequest("10013", "switch_bind_0", "cm1");
        await("bound", () -> "cm1".equals(bindId(bind)));
        assertEquals("cm1", standIn().getHost(t.hostId).devices.get("cs1").get("switch_bind_0").getAsString());
        // The detail screen learns about the binding only through this delivered result, which the
        // reverse row below depends on.
        leave(detail, bind);
        // with a motor bound the direction can be changed
        row(detail, bind.getString(R.string.device_switch_curtain_reverse)).performClick();
        DevicesTestSupport.awaitRequest("10013", "curtain_dire", "0");

        DeviceBindActivity again = openBind(detail);
        Toolbar bar = again.findViewById(R.id.activity_device_curtain_switch_bind_toolbar);
        // Item id 0 appears in the toolbar menu only once the screen has loaded the existing
        // binding, so it is polled for.
        await("the bound motor is marked", () -> bar.getMenu().findItem(0) != null);
        // The menu item is selected directly, because no real toolbar tap is possible here.
        again.onOptionsItemSelected(bar.getMenu().findItem(0));
        DevicesTestSupport.awaitDialog("unbind confirm").getActionButton(DialogAction.POSITIVE).performClick();

        // Unbinding sends an empty string for switch_bind_0 instead of dropping the field, and the
        // host keeps that empty value.
        DevicesTestSupport.awaitRequest("10013", "switch_bind_0", "");
        // An empty bindId means unbound, which differs from null, meaning no result has been set
        // yet.
        await("unbound", () -> "".equals(bindId(again)));
        assertEquals("", standIn().getHost(t.hostId).devices.get("cs1").get("switch_bind_0").getAsString());
        leave(detail, again);
        // With the empty result delivered, the reverse row now answers with a toast instead of the
        // curtain_dire request.
        row(detail, bind.getString(R.string.device_switch_curtain_reverse)).performClick();
        assertEquals("未绑定窗帘电机", DevicesTestSupport.toast());
    }
}
