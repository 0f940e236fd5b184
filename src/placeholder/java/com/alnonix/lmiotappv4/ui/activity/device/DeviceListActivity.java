package com.alnonix.lmiotappv4.ui.activity.device;

import android.os.Bundle;

import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/DeviceListActivity.java,
 * which issue [devices] brings into the build; delete this file when it does.
 * Only the members the main screen and ui/adapter/DeviceListAdapter (issue [device-control]) call.
 */
public class DeviceListActivity extends BaseActivity {

    public void onDeviceStateChanged(DeviceStateRecv stateRecv) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
