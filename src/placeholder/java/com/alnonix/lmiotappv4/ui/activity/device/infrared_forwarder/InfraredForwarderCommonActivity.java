package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/infrared_forwarder/InfraredForwarderCommonActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class InfraredForwarderCommonActivity extends android.app.Activity {

    public static void start(Context context, String deviceId, String deviceType) {
        Intent intent = new Intent(context, InfraredForwarderCommonActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }
}
