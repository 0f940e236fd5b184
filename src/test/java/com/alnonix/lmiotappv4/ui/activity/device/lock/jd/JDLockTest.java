/*
 * Tests the JD Bluetooth lock through JdLockStandIn after setUp resets it, clears the stored lock
 * list and serial, grants location permission and turns on GPS and Bluetooth. Binding from the
 * lock list stores the serial once in a comma-terminated preference string. The control screen
 * joins the lock to the host's network and opens device adding, then leaves it, which posts
 * DeviceJDLockRemove on RxBus. Passwords are created with a start and end date-time and six
 * digits, then synced, frozen and deleted; a five-digit password or a start date without a time is
 * refused. Bind, control and creator helpers chain, so every control test first binds from the
 * list.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.await;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.press;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceJDLockRemove;
import com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddNormalActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.clj.fastble.JdLockStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/** The JD Bluetooth lock: bound over BLE, joined to the host's network, and its passwords. */
@RunWith(RobolectricTestRunner.class)
public class JDLockTest {

    @Rule
    public final LockIrTestSupport s = new LockIrTestSupport();

    @Before
    public void setUp() {
        JdLockStandIn.reset();
        // The stored list holds serials each followed by a comma, and the empty string means no
        // locks are bound.
        PreferenceUtils.putString("SP_EXTRA_JD_LOCK_LIST", "");
        PreferenceUtils.removeAsync(JdLockStandIn.SERIAL);
        Application app = RuntimeEnvironment.getApplication();
        // the phone: location permission granted, location and Bluetooth on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Returns 0 before an adapter is attached, so waits can poll an unbound list.
     */
    private static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * An id of 0 returns the whole row, which is what the row-click paths use.
     */
    private static View row(RecyclerView rv, int position, int id) {
        idle();
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** The lock list as the device-add page opens it, the lock bound from its add menu. */
    private JDLockListActivity bindFromTheList() throws Exception {
        Activity deviceAdd = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DeviceAddTypes> types = new ArrayList<>();
        // The lock list is started with a single zigbee add type.
        types.add(new DeviceAddTypes("zigbee", ""));
        JDLockListActivity.start(deviceAdd, types);
        JDLockListActivity list = s.next(deviceAdd, JDLockListActivity.class);
        idle();
        Toolbar toolbar = list.findViewById(R.id.activity_device_lock_jd_list_toolbar);
        // Menu item 1 on the toolbar starts binding, and the confirm dialog that follows is
        // accepted.
        toolbar.getMenu().performIdentifierAction(1, 0);
        press(dialog(), DialogAction.POSITIVE);
        RecyclerView rv = list.findViewById(R.id.activity_device_lock_jd_list_rv);
        await("the bound lock is listed", () -> rows(rv) == 1);
        return list;
    }

    private JDLockControlActivity openControl() throws Exception {
        JDLockListActivity list = bindFromTheList();
        row(list.findViewById(R.id.activity_device_lock_jd_list_rv), 0, 0).performClick();
        idle();
        return s.next(list, JDLockControlActivity.class);
    }

    @Test
    public void boundOverBluetoothFromTheLockList() throws Exception {
        JDLockListActivity list = bindFromTheList();

        assertTrue(JdLockStandIn.isBound());
        // One bind stores the serial once, as serial + ",".
        assertEquals(JdLockStandIn.SERIAL + ",", PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", ""));
        RecyclerView rv = list.findViewById(R.id.activity_device_lock_jd_list_rv);
        assertEquals(JdLockStandIn.SERIAL, ((TextView) row(rv, 0, R.id.item_rv_device_list_title_tv)).getText().toString());
    }

    @Test
    public void aLockBoundAgainIsStoredOnce() throws Exception {
        // Starting with the serial already stored checks that binding again does not append it a
        // second time: the string must stay serial + "," and not become serial + "," + serial +
        // ",".
        PreferenceUtils.putString("SP_EXTRA_JD_LOCK_LIST", JdLockStandIn.SERIAL + ",");
        bindFromTheList();
        await("the lock is bound", JdLockStandIn::isBound);
        // idle lets pending preference writes finish before the value is read.
        idle();
        assertEquals(JdLockStandIn.SERIAL + ",", PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", ""));
    }

    @Test
    public void joinsTheHostsNetworkToBeAddedThenLeavesIt() throws Exception {
        JDLockControlActivity control = openControl();
        // A copy-on-write list lets the subscriber add events while await polls it from the test.
        List<DeviceJDLockRemove> removed = new CopyOnWriteArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(DeviceJDLockRemove.class).subscribe(removed::add);
        try {
            control.findViewById(R.id.activity_device_lock_jd_control_join_net_layout).performClick();
            await("the lock joins", JdLockStandIn::isJoined);
            await("the host's device-add screen follows", () -> shadowOf(control).peekNextStartedActivity() != null);
            Intent add = shadowOf(control).getNextStartedActivity();
            assertEquals(DeviceAddNormalActivity.class.getName(), add.getComponent().getClassName());
            // Device adding is told through redirectType that the request comes from this lock.
            assertEquals("JDLock", add.getStringExtra("redirectType"));

            control.findViewById(R.id.activity_device_lock_jd_control_leave_net_layout).performClick();
            // Leaving must both clear the join and post a DeviceJDLockRemove event.
            await("the lock leaves", () -> !JdLockStandIn.isJoined() && !removed.isEmpty());
            assertEquals(control.getString(R.string.device_jd_lock_leave_success), toast());
        } finally {
            d.dispose();
        }
    }

    /** Picks today in the date dialog and now in the time dialog that touching the field opens. */
    private static void pickDate(EditText field) {
        long t = System.currentTimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        for (int i = 0; i < 2; i++) {
            Dialog picker = ShadowDialog.getLatestDialog();
            ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /**
     * Start and end both get today and now, then the password is typed and confirmed.
     */
    private JDLockPasswordCreatorActivity creator(JDLockControlActivity control, String password) throws Exception {
        control.findViewById(R.id.activity_device_lock_jd_control_add_layout).performClick();
        idle();
        JDLockPasswordCreatorActivity creator = s.next(control, JDLockPasswordCreatorActivity.class);
        pickDate(creator.findViewById(R.id.activity_device_lock_user_creator_time_start_date_et));
        pickDate(creator.findViewById(R.id.activity_device_lock_user_creator_time_end_date_et));
        ((EditText) creator.findViewById(R.id.activity_device_lock_user_creator_pwd_et)).setText(password);
        creator.findViewById(R.id.activity_device_lock_user_creator_ok_btn).performClick();
        idle();
        return creator;
    }

    @Test
    public void passwordsAddedSyncedFrozenAndDeleted() throws Exception {
        JDLockControlActivity control = openControl();
        RecyclerView rv = control.findViewById(R.id.activity_device_lock_jd_control_rv);

        JDLockPasswordCreatorActivity creator = creator(control, "135790");
        // Success stores one password on the lock and closes the creator.
        await("the lock keeps the password", () -> JdLockStandIn.passwordCount() == 1 && creator.isFinishing());
        assertEquals(control.getString(R.string.device_jd_lock_add_pwd_success), toast());

        control.findViewById(R.id.activity_device_lock_jd_control_sync_layout).performClick();
        String synced = control.getString(R.string.device_jd_lock_sync_pwd_list_success);
        // Syncing reads the lock's passwords back into the list as a single row.
        await("the lock's passwords are synced", () -> synced.equals(toast()) && rows(rv) == 1);
        // The synced password is listed under the name 01.
        assertEquals("01", ((TextView) row(rv, 0, R.id.activity_device_lock_jd_user_list_name_tv)).getText().toString());

        row(rv, 0, R.id.activity_device_lock_jd_user_list_freeze_btn).performClick();
        String unfreeze = control.getString(R.string.device_jd_lock_unfreeze);
        // Freezing turns the button's label into unfreeze.
        await("the password is frozen", () -> unfreeze.equals(((TextView) row(rv, 0, R.id.activity_device_lock_jd_user_list_freeze_btn)).getText().toString()));

        row(rv, 0, R.id.activity_device_lock_jd_user_list_remove_btn).performClick();
        // Deletion removes the password from the lock and from the list.
        await("the password is deleted", () -> JdLockStandIn.passwordCount() == 0 && rows(rv) == 0);
    }

    @Test
    public void aPasswordOfTheWrongLengthIsRefused() throws Exception {
        JDLockControlActivity control = openControl();

        // Five digits are refused, where the six digits of 135790 pass.
        JDLockPasswordCreatorActivity creator = creator(control, "13579");

        assertEquals(creator.getString(R.string.device_jd_lock_pwd_length), toast());
        assertFalse(creator.isFinishing());
        // The creator stays open and nothing is stored on the lock.
        assertEquals(0, JdLockStandIn.passwordCount());
    }

    @Test
    public void aStartDateWithoutItsTimeIsRefused() throws Exception {
        JDLockControlActivity control = openControl();
        control.findViewById(R.id.activity_device_lock_jd_control_add_layout).performClick();
        idle();
        JDLockPasswordCreatorActivity creator = s.next(control, JDLockPasswordCreatorActivity.class);
        EditText start = creator.findViewById(R.id.activity_device_lock_user_creator_time_start_date_et);
        // a date is picked, then the time dialog is cancelled: the field stays empty
        long t = System.currentTimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Cancelling the time dialog after a date is picked leaves the start field empty.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        pickDate(creator.findViewById(R.id.activity_device_lock_user_creator_time_end_date_et));
        ((EditText) creator.findViewById(R.id.activity_device_lock_user_creator_pwd_et)).setText("135790");
        creator.findViewById(R.id.activity_device_lock_user_creator_ok_btn).performClick();
        idle();

        // The refusal is the time message, not the length one, since the password has six digits.
        assertEquals(creator.getString(R.string.device_jd_lock_pwd_time), toast());
        assertFalse(creator.isFinishing());
        assertEquals(0, JdLockStandIn.passwordCount());
    }
}
