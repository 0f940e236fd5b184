/*
 * Runs the host detail screen, opened through the settings of a home made by HostsTestSupport. The
 * checks are made against the host record that home.standIn returns. Tests set that record's
 * fields before opening, act through views and dialogs, and then check the record, the app
 * database, the requests received and the texts shown. HostsTestSupport.tearDown is called after
 * each test.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import static com.alnonix.lmiotappv4.ui.HostsTestSupport.addHostRow;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.clickItem;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.home;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.openDetail;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.openSettings;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.press;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.HostsTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport.Home;
import com.alnonix.lmiotappv4.ui.activity.home.HomeSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stand_in.host.HostStandIn;

/**
 * The host's detail, reached from the home's settings: what it reads from the host, what it
 * changes on it, and removing the host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDetailTest {

    @After
    public void tearDown() {
        HostsTestSupport.tearDown();
    }

    /**
     * Reads the text of the TextView with the given id; a view of any other type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsWhatTheHostReports() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        // Time and security are set on the host record before the detail opens. Both are awaited,
        // because they show only after the screen has appeared.
        host.time = "2030-01-02 03:04:05";
        host.security = true;
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();

        // Name and id are asserted at once. The expected name is "Host" followed by the id; the
        // firmware, manufacturer, address and channel values come from the host that home("admin")
        // sets up.
        assertEquals("Host " + home.hostId, text(detail, R.id.activity_host_detail_name_tv));
        assertEquals(home.hostId, text(detail, R.id.activity_host_detail_id_tv));
        await("time", () -> "2030-01-02 03:04:05".equals(text(detail, R.id.activity_host_detail_time_tv)));
        await("security", () -> detail.getString(R.string.host_detail_security_states_arming).equals(text(detail, R.id.activity_host_security_tv)));
        String firmware = text(detail, R.id.activity_host_detail_firmware_tv);
        assertTrue(firmware, firmware.contains("1.0.0") && firmware.contains("1.0.1"));
        assertTrue(text(detail, R.id.activity_host_detail_manufacturers_tv).contains("Home host"));
        assertEquals("127.0.0.1", text(detail, R.id.activity_host_detail_ip_tv));
        assertTrue(text(detail, R.id.activity_host_detail_channel_tv).contains("11"));
        assertEquals("子网关设置", text(detail, R.id.activity_host_detail_slave_host));
    }

    @Test
    public void detailRenamesTheHostSetsItsTimeSecurityAndTypeAndReboots() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        host.time = "2030-01-02 03:04:05";
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();

        // A rename must reach the host record, the shown name and the database row, whose
        // getScheme() holds the name.
        detail.findViewById(R.id.activity_host_detail_name_tv).performClick();
        MaterialDialog rename = dialog();
        rename.getInputEditText().setText("Hall hub");
        press(rename, DialogAction.POSITIVE);
        await("renamed", () -> "Hall hub".equals(host.name) && "Hall hub".equals(text(detail, R.id.activity_host_detail_name_tv)));
        await("renamed in the database", () -> "Hall hub".equals(AppDatabase.getDatabase().getHostDao().get(home.hostId).getScheme()));

        // The time and security dialogs are only opened once their values are shown. Pressing the
        // positive button on the time dialog must leave a time different from the one stored
        // before.
        await("time shown", () -> !text(detail, R.id.activity_host_detail_time_tv).isEmpty());
        detail.findViewById(R.id.activity_host_detail_time_layout).performClick();
        press(dialog(), DialogAction.POSITIVE);
        await("time set", () -> !"2030-01-02 03:04:05".equals(host.time));

        await("security shown", () -> !text(detail, R.id.activity_host_security_tv).isEmpty());
        detail.findViewById(R.id.activity_host_security_layout).performClick();
        press(dialog(), DialogAction.POSITIVE);
        // The positive press must leave security on and show the arming text.
        await("armed", () -> host.security
                && detail.getString(R.string.host_detail_security_states_arming).equals(text(detail, R.id.activity_host_security_tv)));

        // the hidden entry: the seventh tap on the manufacturer text offers the host types
        View manufacturer = detail.findViewById(R.id.activity_host_detail_manufacturers_tv);
        for (int i = 0; i < 7; i++) manufacturer.performClick();
        MaterialDialog types = dialog();
        // The type at index 2 must store type 3 on the host and show Hotel host.
        clickItem(types.getRecyclerView(), 2);
        await("type set", () -> "3".equals(host.type) && text(detail, R.id.activity_host_detail_manufacturers_tv).contains("Hotel host"));

        detail.findViewById(R.id.activity_host_detail_reboot_btn).performClick();
        // A reboot must send a request with 1010 and 10043 within 10000 ms; the button turning
        // disabled shows the reboot was confirmed.
        assertNotNull(request(home, "1010", "10043", 10000));
        await("reboot confirmed", () -> !detail.findViewById(R.id.activity_host_detail_reboot_btn).isEnabled());
    }

    @Test
    public void homeSettingsRemoveTheHostFromTheDatabaseAndTheCloudBackup() throws Exception {
        Home home = home("admin");
        // A second host row for the user is added, so the checks below show that only this host is
        // removed.
        addHostRow("keep1", "Kept host", "user");
        ActivityController<HomeSettingsActivity> settings = openSettings(home, "admin");
        HostDetailActivity detail = openDetail(settings).get();

        detail.findViewById(R.id.activity_host_detail_remove_btn).performClick();
        press(dialog(), DialogAction.POSITIVE);
        await("removed", detail::isFinishing);

        assertNull(AppDatabase.getDatabase().getHostDao().get(home.hostId));
        assertNotNull(AppDatabase.getDatabase().getHostDao().get("keep1"));
        // The user must be gone from the host's users, and the backup request 7001 must list keep1
        // but not the removed host's id.
        assertFalse("still a user of the host", home.standIn.getHost(home.hostId).users.containsKey(home.user));
        HostStandIn.Request backup = request(home, "7001", null, 10000);
        String content = backup.data.get("content").getAsString();
        assertTrue(content, content.contains("keep1") && !content.contains(home.hostId));
        // The settings screen must close too, since its host is gone.
        await("settings closed with the host", settings.get()::isFinishing);
    }

    @Test
    public void aUserWhoIsNotAdminIsRefused() throws Exception {
        // A home whose user has the user role instead of admin.
        Home home = home("user");
        ActivityController<HomeSettingsActivity> settings = openSettings(home, "user");
        settings.get().findViewById(R.id.activity_home_settings_user_list_tv).performClick();
        // idle lets the toast appear before it is read; opening the user list must be refused and
        // start no activity.
        idle();
        assertEquals(settings.get().getString(R.string.host_detail_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        HostDetailActivity detail = openDetail(settings).get();
        detail.findViewById(R.id.activity_host_detail_reboot_btn).performClick();
        idle();
        assertEquals(detail.getString(R.string.host_detail_permission), ShadowToast.getTextOfLatestToast());
        // The reboot is refused in the same way, and no 10043 request may arrive within 300 ms.
        assertNull(request(home, "1010", "10043", 300));
    }
}
