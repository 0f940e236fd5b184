package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the device screens
 * (issue [devices]) compile and run before it. The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/lock/jd/JDLockPasswordListActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members the device screens call.
 */
public class JDLockPasswordListActivity extends android.app.Activity {

    public static void start(Context context, String deviceId, String deviceType) {
        Intent intent = new Intent(context, JDLockPasswordListActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }
}
