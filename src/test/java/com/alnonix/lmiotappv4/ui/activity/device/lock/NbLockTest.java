/*
 * Exercises a cloud NB-IoT lock whose id is made in setUp, registered with password 246810. Adding
 * goes through QR parsing, the add screen and the lock password, and a one-digit-off password adds
 * nothing. Unlocking from the lock screen must write a log entry for the user on the cloud side
 * and show success, and a wrong password writes none. The user list tests have the admin approve
 * and then remove a pending guest, and hand the lock to a guest while keeping the admin as a user.
 * The password dialog is filled without pressing a button, and the tests wait for the outcome, so
 * setting the text alone starts the check.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.await;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.press;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.view.SeparatedEditText;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stand_in.host.HostStandIn;

/** The NB-IoT lock, a cloud device: adding it by its QR code, remote unlock, its users. */
@RunWith(RobolectricTestRunner.class)
public class NbLockTest {

    @Rule
    public final LockIrTestSupport s = new LockIrTestSupport();
    private String lock;

    @Before
    public void setUp() throws Exception {
        s.loginCloud();
        lock = newId("nb");
        // Right-password tests type 246810, and wrong-password tests type 246811.
        s.ext.addNbLock(lock, "246810");
    }

    /**
     * Fills the lock password view of the current dialog. No confirm button is pressed afterwards.
     */
    private static void typePassword(String password) throws Exception {
        MaterialDialog dialog = dialog();
        ((SeparatedEditText) dialog.getCustomView().findViewById(R.id.dialog_device_lock_pwd_input_view)).setText(password);
    }

    private NbLockAddActivity scanQr() throws Exception {
        // the scanned code, parsed and routed as the home screen's QR result handler does
        QrUtils.QrResult qr = QrUtils.parseQrContent("#Nb#" + lock + "#imei");
        // The parse must give type 3, and its content is what the add screen is started with.
        assertEquals(3, qr.type);
        // A bare activity serves as the context the add screen is started from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NbLockAddActivity.start(home, qr.content);
        NbLockAddActivity screen = s.next(home, NbLockAddActivity.class);
        TextView title = screen.findViewById(R.id.activity_device_lock_nb_apply_title_tv);
        String noAdmin = screen.getString(R.string.device_lock_nb_add_start_config);
        // This title text shows that the lock has no admin yet, so applying is allowed.
        await("the lock has no admin yet", () -> noAdmin.equals(title.getText().toString()));
        // Applying opens the password dialog that the caller fills in.
        screen.findViewById(R.id.activity_device_lock_nb_apply_btn).performClick();
        return screen;
    }

    @Test
    public void addedByItsQrCodeWithTheLocksPassword() throws Exception {
        NbLockAddActivity screen = scanQr();
        typePassword("246810");

        // Success means the current user is among the lock's users, then the added layout and the
        // success toast appear.
        await("the lock is added", () -> s.ext.nbUsers(lock).contains(s.user));
        await("the added lock is shown", () -> screen.findViewById(R.id.activity_device_lock_nb_apply_added_layout).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.device_lock_nb_add_success), toast());
        await("the lock is saved", () -> AppDatabase.getDatabase().getDeviceDao().getDevice(s.hostId, lock) != null);
        // The lock is saved locally under the host with the type nb_lock.
        assertEquals("nb_lock", AppDatabase.getDatabase().getDeviceDao().getDevice(s.hostId, lock).getDeviceType());
    }

    @Test
    public void aWrongLockPasswordAddsNothing() throws Exception {
        NbLockAddActivity screen = scanQr();
        typePassword("246811");

        String wrong = screen.getString(R.string.device_lock_nb_pwd_error);
        await("the password is refused", () -> wrong.equals(toast()));
        // A refused password leaves the lock with no users at all.
        assertTrue(s.ext.nbUsers(lock).isEmpty());
    }

    /** Opens the lock's screen from its tile, taps unlock and types the password. */
    private NbLockActivity unlock(String password) throws Exception {
        // The false flag adds the user as already accepted. The guest added with true in the
        // approval test instead shows as awaiting approval.
        s.ext.addNbUser(lock, s.hostId, s.user, false);
        s.t.sync();
        NbLockActivity screen = s.open(lock, "nb_lock");
        View control = screen.findViewById(R.id.activity_device_lock_control_btn);
        // The click listener and signal icon appear only once the lock's state is loaded, so
        // tapping earlier could do nothing.
        await("the lock's state is shown", () -> control.hasOnClickListeners()
                && screen.findViewById(R.id.activity_device_lock_signal_iv).getVisibility() == View.VISIBLE);

        control.performClick();
        typePassword(password);
        return screen;
    }

    @Test
    public void aWrongPasswordIsToldAndTheLockStaysClosed() throws Exception {
        NbLockActivity screen = unlock("246811");

        String wrong = screen.getString(R.string.device_lock_nb_pwd_error);
        await("the screen says the password is wrong", () -> wrong.equals(toast()));
        // A lock with no log entry has not been opened.
        assertFalse(standIn().wifiDevices().get(lock).has("log"));
    }

    @Test
    public void unlockedRemotelyFromItsTileAndItsRecordsOpened() throws Exception {
        NbLockActivity screen = unlock("246810");

        HostStandIn cloud = standIn();
        await("the lock opens", () -> cloud.wifiDevices().get(lock).has("log"));
        JsonArray log = cloud.wifiDevices().get(lock).getAsJsonArray("log");
        // The first log entry names the user who unlocked.
        assertEquals(s.user, log.get(0).getAsJsonObject().get("user_code").getAsString());
        String opened = screen.getString(R.string.device_lock_unlock_success);
        await("the screen says so", () -> opened.equals(toast()));

        screen.findViewById(R.id.activity_device_lock_record_tv).performClick();
        // The records link must start RecordActivity with the lock id as its id extra.
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(lock, records.getStringExtra("id"));
    }

    private NbLockUserListActivity openUsers() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The user list is started straight from its newIntent, with a bare activity as context.
        NbLockUserListActivity screen = s.start(NbLockUserListActivity.newIntent(detail, lock));
        return screen;
    }

    /**
     * idle first, so the requested row is laid out before its view holder is looked up.
     */
    private static View row(NbLockUserListActivity screen, int position, int id) {
        RecyclerView rv = screen.findViewById(R.id.activity_user_list_rv);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int rows(NbLockUserListActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.activity_user_list_rv);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void theAdminApprovesAUserThenRemovesHim() throws Exception {
        String guest = newId("g");
        s.ext.addNbUser(lock, s.hostId, s.user, false);
        s.ext.addNbUser(lock, s.hostId, guest, true);
        NbLockUserListActivity screen = openUsers();
        await("the users are listed", () -> rows(screen) == 2);
        // The admin row shows the admin label in place of a name.
        assertEquals(screen.getString(R.string.device_lock_nb_admin), ((TextView) row(screen, 0, R.id.item_rv_user_name_tv)).getText().toString());
        // The guest added as applying shows the approve and refuse controls.
        assertEquals(View.VISIBLE, row(screen, 1, R.id.item_rv_user_authorization_layout).getVisibility());

        row(screen, 1, R.id.item_rv_user_authorization_agree_tv).performClick();
        await("the user is approved", () -> !s.ext.isApplying(lock, guest));
        // After approval the row swaps to the transfer and remove controls.
        await("his row offers transfer and removal", () -> row(screen, 1, R.id.item_rv_user_control_layout).getVisibility() == View.VISIBLE);

        row(screen, 1, R.id.item_rv_user_remove_iv).performClick();
        press(dialog(), DialogAction.POSITIVE);
        // Only the admin remains, both on the lock and in the list.
        await("the user is removed", () -> s.ext.nbUsers(lock).equals(Arrays.asList(s.user)));
        await("the list shows the admin alone", () -> rows(screen) == 1);
    }

    @Test
    public void theAdminTransfersTheLockAndStaysAUser() throws Exception {
        String guest = newId("g");
        s.ext.addNbUser(lock, s.hostId, s.user, false);
        s.ext.addNbUser(lock, s.hostId, guest, false);
        NbLockUserListActivity screen = openUsers();
        await("the users are listed", () -> rows(screen) == 2);

        // Transfer opens a bottom sheet. The keep option hands the lock over and keeps the former
        // admin as a user.
        row(screen, 1, R.id.item_rv_user_transfer_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bottom_dialog_user_list_keep_tv).performClick();

        await("the screen closes", screen::isFinishing);
        // The guest now comes first and the former admin follows, the reverse of the order they
        // were added in.
        assertEquals(Arrays.asList(guest, s.user), s.ext.nbUsers(lock));
        // The keep choice is reported back through the result intent.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("keep", false));
    }
}
