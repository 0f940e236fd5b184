package com.alnonix.lmiotappv4.ui.activity;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/RecordActivity.java,
 * which issue [settings] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class RecordActivity extends android.app.Activity {

    public static void startRecord(Context context, int type, String id, String appDeviceType, String title) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("appDeviceType", appDeviceType);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    // [core] called by SensorAlarmManager (as the real class has it)
    public static Intent recordIntent(Context context, int type, String id, String appDeviceType, String title) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("recordType", type);
        intent.putExtra("id", id);
        intent.putExtra("deviceType", appDeviceType);
        intent.putExtra("title", title);
        return intent;
    }
}
