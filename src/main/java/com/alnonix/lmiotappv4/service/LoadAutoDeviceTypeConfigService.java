/*
 * Loads the automatic device type configuration from the bundled assets on the IntentService
 * worker thread and records the outcome in preferences.
 */
package com.alnonix.lmiotappv4.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

public class LoadAutoDeviceTypeConfigService extends IntentService {

    public LoadAutoDeviceTypeConfigService() {
        super("load-auto-device-type");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        DeviceTypeUtils.getInstant().setContext(getApplicationContext());
        // Stores the inverse of the load result, so a successful load saves false and a failed one
        // saves true.
        PreferenceUtils.putBoolean3(this, "AUTO_DEVICE_TYPE_CONFIG_FIRST",
                !DeviceTypeUtils.getInstant().loadConfigFromAssetsFileWithResult());
    }

}
