/*
 * Checks that a first start of the app queues LoadAutoDeviceTypeConfigService, and that running
 * that service by hand clears the first-load flag and fills DeviceTypeUtils. It then checks that a
 * camera device routes to CameraPlayActivity. Preferences are cleared first so this start counts
 * as the first; tearDown stops the app.
 */
package com.alnonix.lmiotappv4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.taltatro.camerasdk.ui.CameraPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device-type configuration loads at start; the routed types are in it. */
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
        // Handled synchronously on the test thread, so its results can be read right after.
        service.onHandleIntent(started);

        // Read with a default of true, so it is false only if the service stored false.
        assertFalse(PreferenceUtils.getBoolean("AUTO_DEVICE_TYPE_CONFIG_FIRST", true));
        assertEquals("sos", DeviceTypeUtils.getInstant().getAppDeviceSubtype("0402002C"));
        // The same 0402002C key gets the sos subtype and an emergency-alert value of 1.
        assertEquals(1, DeviceTypeUtils.getInstant().getEmergencyAlert("0402002C"));

        // a camera tile (type "camera", no subtype) opens the camera with its saved password
        PreferenceUtils.putString("AB12", "pwd");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtils.startDeviceActivity(home, "h1", "ab-12", "camera");
        // The camera's start is queued on the host activity, not on the application.
        assertEquals(CameraPlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
