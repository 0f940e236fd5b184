package com.alnonix.lmiotappv4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device-type configuration loads at start. */
@RunWith(RobolectricTestRunner.class)
public class LoadAutoDeviceTypeConfigServiceTest {

    @After
    public void tearDown() {
        AppProcess.stop();
    }

    @Test
    public void firstStartLoadsTheDeviceTypeConfig() throws Exception {
        AppProcess.clearPreferences();
        MyApp app = AppProcess.start();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("MyApp starts the config service", started);
        assertEquals(LoadAutoDeviceTypeConfigService.class.getName(), started.getComponent().getClassName());
        LoadAutoDeviceTypeConfigService service = Robolectric.buildIntentService(LoadAutoDeviceTypeConfigService.class, started).create().get();
        service.onHandleIntent(started);

        assertFalse(PreferenceUtils.getBoolean("AUTO_DEVICE_TYPE_CONFIG_FIRST", true));
        assertEquals("sos", DeviceTypeUtils.getInstant().getAppDeviceSubtype("0402002C"));
        assertEquals(1, DeviceTypeUtils.getInstant().getEmergencyAlert("0402002C"));
    }
}
