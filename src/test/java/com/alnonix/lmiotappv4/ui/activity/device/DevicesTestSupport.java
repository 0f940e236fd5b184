package com.alnonix.lmiotappv4.ui.activity.device;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;



import stand_in.host.DevicesStandIn;

/**
 * Test plumbing for the device list, detail, adding, binding and mutual-control screens, on top of
 * DeviceScreenTestSupport (a user logged in to a stand-in gateway): the gateway's device answers
 * (DevicesStandIn), the device types these screens need, and the dialogs the screens open.
 */
final class DevicesTestSupport extends DeviceScreenTestSupport {

    /** The device types used here, in the cloud's configuration format (9002). */
    static final String TYPES = "{\"android_support_version\":\"1\",\"config_version\":\"1\",\"devlist\":["
            + type("switch", "light", "0100", "0001", "{\"switch_count\":\"1\",\"mutual_ctl\":\"1\"}")
            + "," + type("switch", "lightDimmer", "0100", "0101", "{\"light\":\"1\"}")
            + "," + type("curtain", "curtain", "0202", "0001", "{\"progress\":\"1\"}")
            + "," + type("sceneSwitch", "nSwitch", "0700", "0003", "{\"switch_count\":\"3\"}")
            + "," + type("sensor", "doorsensor", "0402", "0015", "{}")
            + "]}";

    /** DeviceScreenTestSupport's type, added the way these devices are added. */
    static String type(String app, String sub, String type, String subtype, String special) {
        return DeviceScreenTestSupport.type(app, sub, type, subtype, special).replace(",\"device_name\"", ",\"add_device_type\":\"zigbee\",\"device_name\"");
    }

    private DevicesTestSupport() {
    }

    /**
     * The gateway's device answers, joined to the shared stand-in; the device types used here; the
     * app's company mark one the app knows (the detail screen looks up its manufacturer).
     */
    static DevicesStandIn setUp(DeviceScreenTestSupport t) throws Exception {
        String mark = "zzyzn";
        PreferenceUtils.putString("HOST_MARK", mark);
        PreferenceUtils.putString("USER_ID", DesCryptoUtils.encrypt(t.user, mark + mark.hashCode()));
        DeviceTypeUtils.getInstant().updateConfig(TYPES);
        return DevicesStandIn.on(SdkTestSupport.standIn());
    }

    /** The activity the screen started last (consumed), checked to be of this class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a MaterialDialog to show. */
    static MaterialDialog awaitDialog(String what) throws InterruptedException {
        await(what, () -> showingDialog() != null);
        return showingDialog();
    }

    /** Picks the n-th item of a list dialog. */
    static void pick(MaterialDialog dialog, int position) {
        RecyclerView rv = dialog.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lays a list out so its rows exist. */
    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
    }
}
