/*
 * Tests Zigbee lock zlock1, seeded with password 135790 and a zone before syncing. The right
 * password is sent as the onoff value of an 01005 request, and the lock reports success. A wrong
 * password is refused by the lock, while 123456 is refused on the phone with no request sent. A
 * wait_unlock status pushed while AlarmService1 runs must start ZigbeeLockActivity with the
 * request-unlock flag. openAndType keeps the opened screen in a field so each test can read its
 * strings afterwards.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.await;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.service.AlarmService1;
import com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport;
import com.alnonix.lmiotappv4.view.SeparatedEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The Zigbee lock: remote unlock with a password, and the lock's request to be opened. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeLockTest {

    @Rule
    public final LockIrTestSupport s = new LockIrTestSupport();
    private ZigbeeLockActivity screen;

    @Before
    public void setUp() throws Exception {
        // zone_id is added to the returned device record before syncing.
        s.ext.addZigbeeLock(s.hostId, "zlock1", "000A", "Front door", "135790").addProperty("zone_id", "0001");
        s.t.sync();
    }

    private void openAndType(String password) throws Exception {
        screen = s.open("zlock1", "000A0001");
        View control = screen.findViewById(R.id.activity_device_lock_control_btn);
        // The control button gets its listener only after the lock's data loads.
        await("the lock is loaded", control::hasOnClickListeners);
        control.performClick();
        MaterialDialog dialog = dialog();
        ((SeparatedEditText) dialog.getCustomView().findViewById(R.id.dialog_device_lock_pwd_input_view)).setText(password);
    }

    @Test
    public void theRightPasswordOpensTheLock() throws Exception {
        openAndType("135790");

        // The app must send an 01005 request that carries the typed password as the onoff value.
        s.t.awaitRequest("01005", "onoff", "135790");
        String opened = screen.getString(R.string.device_lock_unlock_success);
        await("the lock reports it opened", () -> opened.equals(toast()));
        // The host's stored status for the lock becomes success.
        assertEquals("success", standIn().getHost(s.hostId).devices.get("zlock1").get("status").getAsString());
    }

    @Test
    public void aWrongPasswordIsReportedByTheLock() throws Exception {
        openAndType("135791");

        String wrong = screen.getString(R.string.device_lock_unlock_pwd_error);
        await("the lock refuses the password", () -> wrong.equals(toast()));
    }

    @Test
    public void theTooSimplePasswordIsRefusedWithoutAsking() throws Exception {
        openAndType("123456");

        // The easy-password toast is shown at once, without waiting.
        assertEquals(screen.getString(R.string.device_lock_unlock_easy_pwd), toast());
        // The pause and idle give any late send time to arrive, so that its absence below means
        // something.
        Thread.sleep(300);
        LockIrTestSupport.idle();
        // No 01005 message reached the host's topic.
        assertTrue(standIn().received().stream().noneMatch(r -> r.topic.equals(s.hostId) && "01005".equals(r.opcmd())));
    }

    @Test
    public void theLocksRequestToBeOpenedOpensItsScreen() throws Exception {
        // The service is created and started so it reacts to pushed device states.
        ServiceController<AlarmService1> service = Robolectric.buildService(AlarmService1.class).create().startCommand(0, 1);
        try {
            standIn().pushDeviceState(s.hostId, "zlock1", "status", "wait_unlock");

            await("the lock screen is started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ZigbeeLockActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("zlock1", intent.getStringExtra("deviceId"));
            // The flag tells the lock screen that it was opened by the lock's request.
            assertTrue(intent.getBooleanExtra("isRequestUnLock", false));

            screen = s.start(intent);
            assertNotNull(screen.findViewById(R.id.activity_device_lock_control_rb));
            assertEquals(false, screen.isFinishing());
        } finally {
            // Destroyed in finally, so the service does not outlive the test even when an
            // assertion fails.
            service.destroy();
        }
    }
}
