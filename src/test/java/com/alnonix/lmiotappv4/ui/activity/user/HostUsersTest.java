/*
 * Tests the host's user list as an admin sees it. HostsTestSupport.home builds an admin home on a
 * HostStandIn host, openSettings opens HomeSettingsActivity, and openUsers taps into
 * UserListActivity. Users are found by id in the UserListAdapter data. Each action taken through a
 * row's buttons, the menu or a sheet is checked against host.pending and host.users. The hand-over
 * test also listens on RxBus for the HomeSettings event and drives both activity controllers
 * through pause, stop and destroy once they finish.
 */
package com.alnonix.lmiotappv4.ui.activity.user;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.home;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.nextStarted;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.press;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeSettings;
import com.alnonix.lmiotappv4.ui.HostsTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport.Home;
import com.alnonix.lmiotappv4.ui.activity.home.HomeSettingsActivity;
import com.alnonix.lmiotappv4.ui.adapter.UserListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import stand_in.host.HostStandIn;

/**
 * The host's users, opened by an admin from the home's settings: approving a request, removing a
 * user, creating one, and handing the admin right over.
 */
@RunWith(RobolectricTestRunner.class)
public class HostUsersTest {

    @After
    public void tearDown() {
        // HostsTestSupport.tearDown runs after every test, whether it passed or failed.
        HostsTestSupport.tearDown();
    }

    private static ActivityController<UserListActivity> openUsers(ActivityController<HomeSettingsActivity> settings) {
        // The user-list entry starts an activity; nextStarted reads that intent from the settings
        // activity, and show builds its controller.
        settings.get().findViewById(R.id.activity_home_settings_user_list_tv).performClick();
        return HostsTestSupport.show(UserListActivity.class, nextStarted(settings.get()));
    }

    /** The row of this user, once listed (-1 while not). */
    private static int row(UserListActivity users, String userId) {
        RecyclerView rv = users.findViewById(R.id.activity_user_list_rv);
        List<HostUserList.Recv.User> data = ((UserListAdapter) rv.getAdapter()).getData();
        // A linear scan by id; positions follow the adapter's data, so row 0 is the first user
        // listed.
        for (int i = 0; i < data.size(); i++) if (userId.equals(data.get(i).getId())) return i;
        return -1;
    }

    private static View child(UserListActivity users, String userId, int id) {
        RecyclerView rv = users.findViewById(R.id.activity_user_list_rv);
        // The user must be listed: callers check row first, and the && in the await conditions
        // skips this call while row is -1.
        return itemView(rv, row(users, userId)).findViewById(id);
    }

    @Test
    public void adminApprovesARequestRemovesAUserAndCreatesOne() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        // another phone asks to use the host
        String phone = newId("p");
        // A second HostApi under a new phone id, subscribed on the same server, registers with the
        // host, which puts the phone in host.pending.
        HostApi other = new HostApi(home.server, phone, home.hostId);
        subscribe(home.server, phone);
        // The double-brace subclass sends the registration from its initializer with itself as
        // callback, and await then waits for the reply.
        new Result<HostRegister.Recv>() {{ other.registerHost("code", this); }}.await();
        await("request pending", () -> host.pending.containsKey(phone));

        UserListActivity users = openUsers(openSettings(home, "admin")).get();
        // The admin is expected at row 0, with the requester listed as well.
        await("listed", () -> row(users, phone) >= 0 && row(users, home.user) == 0);
        // A pending user's row shows the authorization layout; once approved, the same row shows
        // the control layout instead.
        assertEquals(View.VISIBLE, child(users, phone, R.id.item_rv_user_authorization_layout).getVisibility());
        child(users, phone, R.id.item_rv_user_authorization_agree_tv).performClick();
        await("approved", () -> !host.pending.containsKey(phone) && host.users.containsKey(phone));
        await("relisted", () -> row(users, phone) >= 0
                && child(users, phone, R.id.item_rv_user_control_layout).getVisibility() == View.VISIBLE);

        child(users, phone, R.id.item_rv_user_remove_iv).performClick();
        press(dialog(), DialogAction.POSITIVE);
        // Both the host and the list must drop the phone.
        await("removed", () -> !host.users.containsKey(phone) && row(users, phone) < 0);

        shadowOf(users).clickMenuItem(R.id.main_common_add_action_add);
        UserCreateActivity create = HostsTestSupport.show(UserCreateActivity.class, nextStarted(users)).get();
        ((EditText) create.findViewById(R.id.activity_user_create_name_et)).setText("Hall panel");
        shadowOf(create).clickMenuItem(R.id.home_settings_action_complete);
        await("created", create::isFinishing);
        // The new user's id is not known to the test, so it only checks that some user id starts
        // with tm_.
        assertTrue(host.users.keySet().stream().anyMatch(id -> id.startsWith("tm_")));
    }

    @Test
    public void adminHandsTheAdminRightOverAndKeepsTheHost() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        String phone = newId("p");
        // The phone is seeded as a plain user, so it can be offered the admin right.
        home.standIn.addHostUser(home.hostId, phone, "user");
        // The subscriber adds to this list while await reads it; a copy-on-write list allows that
        // without ConcurrentModificationException.
        List<HomeSettings> results = new CopyOnWriteArrayList<>();
        Disposable listening = RxBus.getInstance().toObservable(HomeSettings.class).subscribe(results::add);

        ActivityController<HomeSettingsActivity> settings = openSettings(home, "admin");
        ActivityController<UserListActivity> list = openUsers(settings);
        UserListActivity users = list.get();
        await("listed", () -> row(users, phone) >= 0);
        child(users, phone, R.id.item_rv_user_transfer_iv).performClick();
        idle();
        // The sheet's keep option hands the right over while keeping the host, which the KEEP_HOST
        // check below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_user_list_keep_tv).performClick();
        // The roles swap: the phone becomes admin and this user becomes user.
        await("handed over", () -> "admin".equals(host.users.get(phone)) && "user".equals(host.users.get(home.user)));
        await("users closed", users::isFinishing);
        // The finished user list is taken through pause, stop and destroy before the settings are
        // awaited.
        list.pause().stop().destroy();

        // the settings learn it from the user list and close, telling the home page to reload the host
        await("settings closed", settings.get()::isFinishing);
        settings.pause().stop().destroy();
        await("reported", () -> !results.isEmpty());
        // The subscription ends once an event is seen; the first event must carry both flags
        // checked below.
        listening.dispose();
        assertEquals(HomeSettings.HOST_ADMIN_CHANGED, results.get(0).getHostAdminChanged());
        assertEquals(HomeSettings.KEEP_HOST, results.get(0).getKeepHost());
        // The host still has users after the hand-over.
        assertFalse(host.users.isEmpty());
    }
}
