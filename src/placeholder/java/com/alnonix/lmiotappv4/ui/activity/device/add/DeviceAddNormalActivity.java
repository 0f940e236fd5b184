package com.alnonix.lmiotappv4.ui.activity.device.add;

import android.content.Context;
import android.content.Intent;

import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;

import java.util.ArrayList;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the lock screens
 * (issue [locks-ir]) compile and run before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/add/DeviceAddNormalActivity.java,
 * which issue [devices] brings into the build; delete this file when it does.
 * Only the members ui/activity/device/lock/jd/JDLockControlActivity calls.
 */
public class DeviceAddNormalActivity extends android.app.Activity {

    public static void start(Context context, String type, ArrayList<DeviceAddTypes> types) {
        Intent intent = new Intent(context, DeviceAddNormalActivity.class);
        intent.putExtra("redirectType", type);
        intent.putExtra("deviceTypes", types);
        context.startActivity(intent);
    }
}
