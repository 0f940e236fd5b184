package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/lock/NbLockActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class NbLockActivity extends android.app.Activity {

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, NbLockActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    // [core] called by SensorAlarmManager (as the real class has it)
    public static Intent createIntent(Context context, String deviceId, String hostId, boolean isRequestUnlock) {
        return new Intent(context, NbLockActivity.class)
                .putExtra("deviceId", deviceId)
                .putExtra("hostId", hostId)
                .putExtra("isRequestUnLock", isRequestUnlock);
    }
}
