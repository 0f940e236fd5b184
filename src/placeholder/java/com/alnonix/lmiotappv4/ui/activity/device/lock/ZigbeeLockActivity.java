package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that
 * util/DeviceUtils.startDeviceActivity (issue [device-control]) compiles and runs before it.
 * The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/lock/ZigbeeLockActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members DeviceUtils calls.
 */
public class ZigbeeLockActivity extends BaseActivity {

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, ZigbeeLockActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
