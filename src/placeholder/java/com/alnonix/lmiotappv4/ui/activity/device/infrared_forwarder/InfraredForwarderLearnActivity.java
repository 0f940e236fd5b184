package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that
 * util/DeviceUtils.startDeviceActivity (issue [device-control]) compiles and runs before it.
 * The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/infrared_forwarder/InfraredForwarderLearnActivity.java,
 * which issue [locks-ir] brings into the build; delete this file when it does.
 * Only the members DeviceUtils calls.
 */
public class InfraredForwarderLearnActivity extends BaseActivity {

    public static void launch(Context context, String deviceId, String deviceType) {
        Intent intent = new Intent(context, InfraredForwarderLearnActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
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
