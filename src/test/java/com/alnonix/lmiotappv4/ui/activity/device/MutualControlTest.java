/*
 * Drives the mutual-control screen through a whole group lifecycle with Robolectric. Four devices
 * are added and synced, Hall's detail screen is opened, and its first offered entry leads to
 * MutualControlActivity. Each step is checked by reading the adapter's rows back as short labelled
 * strings and waiting until they match. The helpers rows, row and view all read the rv field, so
 * they only work after the test has assigned it.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.adapter.MutualControlAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutual control, from a switch's detail screen: a group is created with another switch, a third
 * switch is added, one is taken out again, and the group is deleted; the list shows the gateway's
 * groups after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MutualControlTest {

    /**
     * The rule whose addDevice and sync calls create the devices that the screens read.
     */
    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    /**
     * Calls DevicesTestSupport.closeAll after each test, including one that failed.
     */
    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    /**
     * Set by the test once MutualControlActivity is shown; rv is its list and must be assigned
     * before rows, row or view are called.
     */
    private MutualControlActivity screen;
    private RecyclerView rv;

    /** The rows as "group:name" / "in:name" (in this device's or another group) / "free:name". */
    private List<String> rows() {
        // Walks every adapter position and labels it by view type. Type 3 gives "group" with the
        // group name, type 1 gives "in" with the device name, and any other type except 4 gives
        // "free" with the device name.
        MutualControlAdapter adapter = (MutualControlAdapter) rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            String name = type == 3 ? adapter.getItem(i).getGroupName() : adapter.getItem(i).getDeviceName();
            // Type 4 rows are left out, so after such a row the list indexes here run one behind
            // the adapter positions; row() undoes that shift.
            if (type == 4) continue;
            rows.add((type == 3 ? "group:" : type == 1 ? "in:" : "free:") + name);
        }
        return rows;
    }

    private int row(String text) {
        // Maps a label back to an adapter position: its index in rows(), plus one when that index
        // is at or past the first type-4 position. For example, with adapter types 3, 1, 4, 2
        // there are three labels and the free one has index 2. The type-4 row sits at 2, so
        // position 3 is returned. Only the first type-4 row is taken into account.
        return rows().indexOf(text) + (rows().indexOf(text) >= rowsBeforeType4() ? 1 : 0);
    }

    private int rowsBeforeType4() {
        MutualControlAdapter adapter = (MutualControlAdapter) rv.getAdapter();
        // Returns the first type-4 position, or Integer.MAX_VALUE when there is none, so that
        // row() never shifts.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 4) return i;
        return Integer.MAX_VALUE;
    }

    private View view(String text, int id) {
        // Lays out first because findViewHolderForAdapterPosition only returns holders for rows
        // that have been laid out.
        DevicesTestSupport.layout(rv);
        View item = rv.findViewHolderForAdapterPosition(row(text)).itemView;
        // An id of 0 asks for the whole row; any other id asks for a child view inside it.
        return id == 0 ? item : item.findViewById(id);
    }

    private void awaitRows(String what, String... expected) throws InterruptedException {
        // Compares the full label list in order, so an extra, missing or reordered row keeps the
        // wait going; the expected labels go into the failure message.
        await(what + ": " + java.util.Arrays.toString(expected), () -> rows().equals(java.util.Arrays.asList(expected)));
    }

    @Test
    public void createFillThinAndDeleteAGroup() throws Exception {
        // Setup comes before any device is added. sw1 to sw3 share one pair of type codes, while
        // cu1 has another and is expected in none of the rows.
        DevicesTestSupport.setUp(t);
        t.addDevice("sw1", "0100", "0001", "Hall");
        t.addDevice("sw2", "0100", "0001", "Stairs");
        t.addDevice("sw3", "0100", "0001", "Landing");
        t.addDevice("cu1", "0202", "0001", "Curtain");
        t.sync();
        DeviceDetailActivity detail = DevicesTestSupport.show(DeviceDetailActivity.class,
                DeviceDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "sw1")).get();
        // Waits until the detail has put entries into otherLayout, then taps the first one, which
        // must start MutualControlActivity.
        await("the detail offers mutual control", () -> detail.otherLayout.getChildCount() > 0);
        ((TextView) detail.otherLayout.getChildAt(0)).performClick();
        Intent intent = DevicesTestSupport.started(detail, MutualControlActivity.class);
        screen = DevicesTestSupport.show(MutualControlActivity.class, intent).get();
        rv = screen.findViewById(R.id.activity_device_detail_mutual_control_rv);
        // none is the header name while this switch is in no group, mine is appended to this
        // switch's own row, and ours is appended to the header of this switch's group.
        String none = screen.getString(R.string.device_switch_mutual_control_cur_device_disable);
        String mine = screen.getString(R.string.device_switch_mutual_control_cur_device);
        String ours = screen.getString(R.string.device_switch_mutual_control_cur_device_enable);
        awaitRows("the switches, no group yet", "group:" + none, "free:Stairs", "free:Landing");

        // pick Stairs and add: a new group named by the user holds it and this switch
        view("free:Stairs", 0).performClick();
        // With Stairs selected, the settings action asks for a group name; the expected rows then
        // put Hall and Stairs inside Upstairs.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.device_mutual_control_action_setting));
        DevicesTestSupport.input(DevicesTestSupport.awaitDialog("the group name"), "Upstairs");
        awaitRows("the new group", "group:Upstairs" + ours, "in:Hall" + mine, "in:Stairs", "free:Landing");

        // The group exists now, so the same action must add Landing without any name dialog being
        // awaited.
        view("free:Landing", 0).performClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.device_mutual_control_action_setting));
        awaitRows("Landing joins", "group:Upstairs" + ours, "in:Hall" + mine, "in:Stairs", "in:Landing");

        // The remove icon on Stairs's row takes it out of the group, and it comes back as a free
        // row at the end.
        view("in:Stairs", R.id.item_rv_mutual_control_device_remove_iv).performClick();
        awaitRows("Stairs leaves", "group:Upstairs" + ours, "in:Hall" + mine, "in:Landing", "free:Stairs");

        // Deleting the group must restore the first list, and the gateway must have received a
        // 10050 request whose opcode is d.
        view("group:Upstairs" + ours, R.id.item_rv_mutual_control_group_delete_tv).performClick();
        awaitRows("the group is gone", "group:" + none, "free:Stairs", "free:Landing");
        assertTrue(DeviceScreenTestSupport.received("10050", "opcode", "d") != null);
    }
}
