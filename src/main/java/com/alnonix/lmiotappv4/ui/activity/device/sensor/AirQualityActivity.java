/*
 * Uses the base device activity's layout unchanged and, on setup, only subscribes to device state
 * updates, handling none of them here.
 */
package com.alnonix.lmiotappv4.ui.activity.device.sensor;

import android.os.Bundle;

import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;

public class AirQualityActivity extends BaseDeviceActivity {

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        subscribeDeviceStates();
    }
}
