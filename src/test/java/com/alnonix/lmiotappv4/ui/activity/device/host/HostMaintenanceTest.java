/*
 * Drives the maintenance screens reached from the host detail. Each test starts from a home made
 * by HostsTestSupport and a detail opened through its settings. Each launch is captured with
 * nextStarted and then shown, so every screen gets the intent the detail built. The firmware tests
 * step the update progress by hand with advanceUpdate and watch the views follow it. The slave
 * test works through the dialogs the slave screen opens, and the timeout test reads and writes a
 * setting and checks its refusal toasts.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import static com.alnonix.lmiotappv4.ui.HostsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.clickItem;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.home;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.nextStarted;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.press;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.request;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.openDetail;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.ui.HostsTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stand_in.host.HostStandIn;

/**
 * Host maintenance reached from the host's detail: the firmware update with its progress, the
 * slave gateways, and the read-attribute timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class HostMaintenanceTest {

    @After
    public void tearDown() {
        HostsTestSupport.tearDown();
    }

    @Test
    public void firmwareUpdateRunsAndShowsTheHostsProgress() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();
        // The versions are awaited before the tap so the intent carries lastVersion 1.0.1.
        await("versions", () -> ((android.widget.TextView) detail.findViewById(R.id.activity_host_detail_firmware_tv)).getText().toString().contains("1.0.1"));
        detail.findViewById(R.id.activity_host_detail_firmware_layout).performClick();
        Intent intent = nextStarted(detail);
        assertEquals("1.0.1", intent.getStringExtra("lastVersion"));

        HostUpdateActivity update = HostsTestSupport.show(HostUpdateActivity.class, intent).get();
        Button action = update.findViewById(R.id.activity_host_update_btn);
        // After confirming, the screen must show its progress, the host record must hold progress
        // 109, and the button must turn into the background action.
        action.performClick();
        press(dialog(), DialogAction.POSITIVE);
        View progress = update.findViewById(R.id.activity_host_update_progress_layout);
        await("update started", () -> progress.getVisibility() == View.VISIBLE && host.progress == 109);
        assertEquals(update.getString(R.string.host_update_background), action.getText().toString());
        View installing = update.findViewById(R.id.activity_host_update_start_install_iv);
        home.hosts.advanceUpdate(home.hostId); // 102: downloaded, installing
        await("installing", () -> installing.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 3; i++) home.hosts.advanceUpdate(home.hostId); // 104, 105, 106
        // Once the update has finished, the button shows the success text and the host's version
        // is 1.0.1.
        await("update done", () -> update.getString(R.string.host_update_success).contentEquals(action.getText()));
        assertEquals("1.0.1", host.version);
    }

    @Test
    public void anUpdateAlreadyRunningShowsItsProgress() throws Exception {
        Home home = home("admin");
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();
        await("versions", () -> ((android.widget.TextView) detail.findViewById(R.id.activity_host_detail_firmware_tv)).getText().toString().contains("1.0.1"));
        detail.findViewById(R.id.activity_host_detail_firmware_layout).performClick();
        Intent intent = nextStarted(detail);
        // Progress is set after the intent is built but before the update screen opens, so the
        // screen must find the update running without its button being pressed.
        home.standIn.getHost(home.hostId).progress = 109;

        HostUpdateActivity update = HostsTestSupport.show(HostUpdateActivity.class, intent).get();
        View progress = update.findViewById(R.id.activity_host_update_progress_layout);
        await("the running update is shown", () -> progress.getVisibility() == View.VISIBLE);
        View installing = update.findViewById(R.id.activity_host_update_start_install_iv);
        home.hosts.advanceUpdate(home.hostId); // 102: downloaded, installing
        await("installing", () -> installing.getVisibility() == View.VISIBLE);
    }

    /** The row of the slave dialog showing this text, or -1. */
    private static int position(RecyclerView list, String text) {
        // Without an adapter the dialog is not filled yet; returning -1 lets an await keep
        // polling.
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.widget.TextView row = HostsTestSupport.itemView(list, i).findViewById(R.id.item_rv_home_list_name_tv);
            // Rows match on their name text, compared with contentEquals so any CharSequence will
            // do.
            if (text.contentEquals(row.getText())) return i;
        }
        return -1;
    }

    @Test
    public void slaveHostsAreSearchedAddedListedSyncedAndRemoved() throws Exception {
        Home home = home("admin");
        // The slave gateway's id is the home's id followed by s; it is named Garage and holds one
        // device.
        String slaveId = home.hostId + "s";
        home.standIn.addHost(slaveId).name = "Garage";
        home.standIn.addDevice(slaveId, "g1", "switch", "Garage light");
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();
        detail.findViewById(R.id.activity_host_detail_slave_host).performClick();
        HostSlaveActivity slaves = HostsTestSupport.show(HostSlaveActivity.class, nextStarted(detail)).get();

        slaves.findViewById(R.id.activity_host_slave_search_start).performClick();
        MaterialDialog found = dialog();
        // The dialog's list is the first child of its custom view, and its rows read as the name,
        // a colon, a space and the id.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) found.getCustomView()).getChildAt(0);
        // every other gateway of the stand-in that is no slave yet is reported; the garage among them
        await("slave found", () -> position(list, "Garage: " + slaveId) >= 0);
        clickItem(list, position(list, "Garage: " + slaveId));
        await("added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Adding must send 10054 with w within 5000 ms, carrying the slave's id.
        HostStandIn.Request added = request(home, "1010", "10054", "w", 5000);
        assertEquals(slaveId, added.data.get("slave_id").getAsString());
        // closing the search dialog stops the search
        await("search stopped", () -> home.standIn.received().stream().anyMatch(r -> home.hostId.equals(r.topic)
                && "10053".equals(r.opcmd()) && !r.data.get("status").getAsBoolean()));

        slaves.findViewById(R.id.activity_host_slave_sync).performClick();
        await("sync", () -> "开始同步数据".equals(ShadowToast.getTextOfLatestToast()));

        slaves.findViewById(R.id.activity_host_slave_list).performClick();
        MaterialDialog listed = dialog();
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) listed.getCustomView()).getChildAt(0);
        // The list must hold exactly one slave, the one just added. Tapping it removes it, and
        // listing again must report that none is left.
        await("listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        clickItem(rows, 0);
        await("removed", () -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        slaves.findViewById(R.id.activity_host_slave_list).performClick();
        await("no slaves left", () -> "当前无子网关".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readAttributeTimeoutIsReadAndSet() throws Exception {
        Home home = home("admin");
        HostDetailActivity detail = openDetail(openSettings(home, "admin")).get();
        // the hidden entry: seven taps on the communication block
        View communication = detail.findViewById(R.id.activity_host_detail_communication_layout);
        for (int i = 0; i < 7; i++) communication.performClick();
        HostReadAttrTimeoutSettingsActivity timeout = HostsTestSupport.show(HostReadAttrTimeoutSettingsActivity.class, nextStarted(detail)).get();
        EditText count = timeout.findViewById(R.id.activity_device_host_read_attr_timeout_settings_et);
        Switch on = timeout.findViewById(R.id.activity_device_host_read_attr_timeout_settings_sw);
        // The screen first reads a count of 3 with the switch off.
        await("read", () -> "3".equals(count.getText().toString()) && !on.isChecked());

        on.setChecked(true);
        count.setText("5");
        timeout.findViewById(R.id.activity_device_host_read_attr_timeout_settings_save_btn).performClick();
        await("saved", () -> timeout.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saving must send 01013 with x within 1000 ms, with flag true and cnt as the integer 5.
        HostStandIn.Request set = request(home, "1010", "01013", "x", 1000);
        assertTrue(set.data.get("flag").getAsBoolean());
        assertEquals(5, set.data.get("cnt").getAsInt());

        // An empty count and a fractional count are each refused with a toast of their own,
        // checked right after each tap.
        count.setText("");
        timeout.findViewById(R.id.activity_device_host_read_attr_timeout_settings_save_btn).performClick();
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
        count.setText("1.5");
        timeout.findViewById(R.id.activity_device_host_read_attr_timeout_settings_save_btn).performClick();
        assertEquals("请填写正确的时间", ShadowToast.getTextOfLatestToast());
    }
}
