package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.content.Context;
import android.content.Intent;

import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;

import java.util.ArrayList;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the device screens
 * (issue [devices]) compile and run before it. The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/lock/jd/JDLockListActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members the device screens call.
 */
public class JDLockListActivity extends android.app.Activity {

    public static void start2(Context context, ArrayList<DeviceAddTypes> deviceTypes) {
        Intent intent = new Intent(context, JDLockListActivity.class);
        intent.putExtra("deviceTypes", deviceTypes);
        context.startActivity(intent);
    }
}
