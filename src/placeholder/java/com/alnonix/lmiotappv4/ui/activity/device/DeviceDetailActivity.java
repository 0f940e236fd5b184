package com.alnonix.lmiotappv4.ui.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's
 * src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/DeviceDetailActivity.java,
 * which issue [devices] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class DeviceDetailActivity extends BaseActivity {

    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    public void setStatusMessage(String message) {
        setTitle(message);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
