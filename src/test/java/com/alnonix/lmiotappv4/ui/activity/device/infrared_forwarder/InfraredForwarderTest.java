/*
 * Drives the infrared-forwarder screens under Robolectric against forwarder fwd1, registered after
 * a cloud login in setUp. The tests cover adding an appliance from the code library by type, brand
 * and key matching, and creating an appliance and learning its keys by hand. They also cover
 * sending a library key from a TV, an air conditioner that refuses its learned keys until it is
 * switched on, and reordering keys on a sort screen. Results arrive asynchronously, so each step
 * waits on a condition with await before it asserts. The row helpers locate list rows by position
 * or title.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.await;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.input;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.popup;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.press;
import static com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.activity.device.LockIrTestSupport;
import com.alnonix.lmiotappv4.ui.adapter.InfraredForwarderAirAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The infrared forwarder: appliances from the code library or learned, and their control. */
@RunWith(RobolectricTestRunner.class)
public class InfraredForwarderTest {

    @Rule
    public final LockIrTestSupport s = new LockIrTestSupport();

    /**
     * Each test starts with fwd1 registered, and the air-conditioner tests register fwd2
     * themselves. The opened device type is these two codes joined, "0061" + "0001" = "00610001".
     */
    @Before
    public void setUp() throws Exception {
        s.loginCloud();
        s.t.addDevice("fwd1", "0061", "0001", "IR remote");
    }

    /**
     * Returns 0 while no adapter is attached, so await can poll before the list is bound instead
     * of throwing.
     */
    private static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * idle runs pending layout first, because findViewHolderForAdapterPosition gives null for a
     * position not yet laid out, and that null would throw here.
     */
    private static View row(RecyclerView rv, int position) {
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    /**
     * Linear scan that returns the first row whose text under the given id equals the title. When
     * no row matches it throws AssertionError, so the test fails with that title.
     */
    private static int rowTitled(RecyclerView rv, int id, String title) {
        for (int i = 0; i < rows(rv); i++) if (title.equals(text(rv, i, id))) return i;
        throw new AssertionError("no row " + title);
    }

    /**
     * sync runs before open so the device list already holds fwd1 when the screen loads.
     */
    private InfraredForwarderActivity openForwarder() throws Exception {
        s.t.sync();
        InfraredForwarderActivity screen = s.open("fwd1", "00610001");
        RecyclerView rv = screen.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // The add tile is always a row, so even an empty forwarder shows one row.
        await("the appliances are listed", () -> rows(rv) >= 1);
        return screen;
    }

    /** The forwarder's last tile ("add") opens the choice of appliance types. */
    private InfraredForwarderTypeActivity addTile(InfraredForwarderActivity screen) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // The add tile is the last row, so with one row this clicks position 0.
        row(rv, rows(rv) - 1).performClick();
        return s.next(screen, InfraredForwarderTypeActivity.class);
    }

    @Test
    public void anApplianceFromTheCodeLibraryIsMatchedRenamedAndRemoved() throws Exception {
        InfraredForwarderActivity screen = openForwarder();
        RecyclerView list = screen.findViewById(R.id.activity_device_infrared_forwarder_rv);
        InfraredForwarderTypeActivity type = addTile(screen);

        RecyclerView types = type.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // Picks the appliance type by its displayed string, not by position.
        row(types, rowTitled(types, R.id.item_rv_device_infrared_forward_tv, type.getString(R.string.device_infrared_forwarder_type_1))).performClick();
        InfraredForwarderBrandActivity brand = s.next(type, InfraredForwarderBrandActivity.class);
        RecyclerView brands = brand.findViewById(R.id.activity_device_infrared_forwarder_brand_rv);
        // The test expects exactly two brands to offer this type.
        await("the brands with TV remotes are listed", () -> rows(brands) == 2);
        row(brands, rowTitled(brands, R.id.item_rv_device_infrared_forwarder_common_title_tv, "Acme")).performClick();
        InfraredForwarderMatchActivity match = s.next(brand, InfraredForwarderMatchActivity.class);

        // each key of the first remote is tried on the appliance until it is confirmed
        View confirm = match.findViewById(R.id.activity_device_infrared_forwarder_match_confirm_layout);
        TextView key = match.findViewById(R.id.activity_device_infrared_forwarder_match_key_tv);
        await("a key to try is shown", () -> key.getText().length() > 0);
        // Each pass asks the forwarder to send the current key, waits for the confirm layout,
        // answers that the appliance responded, then waits for either a new key or the screen
        // closing. The loop ends only when the match screen finishes.
        while (!match.isFinishing()) {
            match.findViewById(R.id.activity_device_infrared_forwarder_match_show_iv).performClick();
            await("the forwarder sent the key", () -> confirm.getVisibility() == View.VISIBLE);
            // Read before confirming, so the next wait can tell when the key text changes.
            String tried = key.getText().toString();
            match.findViewById(R.id.activity_device_infrared_forwarder_match_has_response_btn).performClick();
            // the next key is shown at once; after the last one the appliance is saved, then the screen closes
            await("the next key is shown or the appliance saved", () -> match.isFinishing() || !tried.contentEquals(key.getText()));
        }
        // Saving closes the type and brand screens together with the match screen.
        assertTrue(type.isFinishing() && brand.isFinishing());
        // Four codes are expected to be recorded in total for the keys tried during matching.
        assertEquals(4, s.ext.sentCodes(s.hostId, "fwd1").size());
        // Two rows means the saved appliance plus the add tile, with the appliance placed first.
        await("the appliance is listed", () -> rows(list) == 2);
        assertEquals("Acme", text(list, 0, R.id.item_rv_device_infrared_forward_tv));
        // The stored type id is the same one that aTvFromTheCodeLibraryIsControlled seeds
        // directly.
        assertEquals("1#1#101", s.ext.applianceList(s.hostId, "fwd1").get(0).get("type_id").getAsString());

        // Rename goes through the row's popup menu and then a text dialog.
        popup(row(list, 0), screen.getString(R.string.rename));
        input(dialog(), "Living room TV");
        await("it is renamed", () -> "Living room TV".equals(text(list, 0, R.id.item_rv_device_infrared_forward_tv)));

        popup(row(list, 0), screen.getString(R.string.delete));
        press(dialog(), DialogAction.POSITIVE);
        // Back to one row, the add tile alone. The stored appliance list must be empty as well.
        await("it is removed", () -> rows(list) == 1);
        assertTrue(s.ext.applianceList(s.hostId, "fwd1").isEmpty());
    }

    @Test
    public void keysAreLearnedRenamedAndRemoved() throws Exception {
        InfraredForwarderActivity screen = openForwarder();
        InfraredForwarderTypeActivity type = addTile(screen);
        RecyclerView types = type.findViewById(R.id.activity_device_infrared_forwarder_rv);
        row(types, rowTitled(types, R.id.item_rv_device_infrared_forward_tv, type.getString(R.string.device_infrared_forwarder_type_learn))).performClick();
        // The name is asked for before the learn screen starts.
        input(dialog(), "Fan");
        InfraredForwarderLearnActivity learn = s.next(type, InfraredForwarderLearnActivity.class);
        // The appliance is already stored under its name when the learn screen appears.
        List<JsonObject> added = s.ext.applianceList(s.hostId, "fwd1");
        assertEquals("Fan", added.get(0).get("type_name").getAsString());
        // Kept so the learned keys of this appliance can be checked after removal.
        String typeId = added.get(0).get("type_id").getAsString();
        RecyclerView list = screen.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // The forwarder list behind the learn screen updates too, showing the appliance plus the
        // add tile.
        await("the forwarder lists the new appliance", () -> rows(list) == 2);

        RecyclerView keys = learn.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // A new appliance has no keys, only its add tile.
        await("the add tile is shown", () -> rows(keys) == 1);
        row(keys, 0).performClick();
        input(dialog(), "Power");
        await("the forwarder learns", () -> s.ext.isLearning(s.hostId, "fwd1"));
        // The dialog shown while learning is captured now so the test can later check that it
        // closed.
        MaterialDialog learning = dialog();

        // A remote key press is delivered while the forwarder is learning, and the call must
        // report success.
        assertTrue(s.ext.pressRemoteKey(s.hostId, "fwd1"));
        await("the learned key is listed", () -> rows(keys) == 2);
        // The confirmation toast begins with the key's name.
        assertTrue(toast().startsWith("Power"));
        await("learning ends", () -> !learning.isShowing() && !s.ext.isLearning(s.hostId, "fwd1"));
        // The learned key sits at position 0, ahead of the add tile.
        assertEquals("Power", text(keys, 0, R.id.item_rv_device_infrared_forward_tv));

        popup(row(keys, 0), learn.getString(R.string.rename));
        input(dialog(), "On/Off");
        await("the key is renamed", () -> "On/Off".equals(text(keys, 0, R.id.item_rv_device_infrared_forward_tv)));

        popup(row(keys, 0), learn.getString(R.string.delete));
        press(dialog(), DialogAction.POSITIVE);
        await("the key is removed", () -> rows(keys) == 1);
        // Removal clears the key from the appliance's stored keys, not only from the list.
        assertTrue(s.ext.learnedKeys(s.hostId, "fwd1", typeId).isEmpty());
    }

    @Test
    public void aTvFromTheCodeLibraryIsControlled() throws Exception {
        // The appliance is seeded before the screen opens, so it arrives through the normal load.
        s.ext.addAppliance(s.hostId, "fwd1", "1#1#101", "TV");
        InfraredForwarderActivity screen = openForwarder();
        RecyclerView list = screen.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // The local database record is keyed as forwarder id, a hyphen, then type id: "fwd1" + "-"
        // + "1#1#101" = "fwd1-1#1#101".
        await("the TV is listed and saved", () -> rows(list) == 2
                && AppDatabase.getDatabase().getDeviceDao().getDevice(s.hostId, "fwd1-1#1#101") != null);
        row(list, 0).performClick();
        InfraredForwarderCommonActivity tv = s.next(screen, InfraredForwarderCommonActivity.class);

        RecyclerView keys = tv.findViewById(R.id.activity_device_infrared_forwarder_rv);
        // Four key rows are expected for this remote from the code library.
        await("the remote's keys are read from the code library", () -> rows(keys) == 4);
        row(keys, 0).performClick();

        String sent = tv.getString(R.string.control_success);
        await("the key is sent", () -> sent.equals(toast()));
        // The recorded code is the type id and the key id joined by a slash, in the same form as
        // "default_device_1/cool1" in the air-conditioner test.
        assertEquals("1#1#101/1", s.ext.sentCodes(s.hostId, "fwd1").get(0));
    }

    @Test
    public void anAirConditionerIsSwitchedOnAndControlledWithItsLearnedKeys() throws Exception {
        // A second forwarder of subtype 0002 holds one appliance with one learned key, and it is
        // synced before opening.
        s.t.addDevice("fwd2", "0061", "0002", "Air conditioner");
        s.ext.addAppliance(s.hostId, "fwd2", "default_device_1", "AC");
        s.ext.addLearnedKey(s.hostId, "fwd2", "default_device_1", "cool1", "Cool");
        s.t.sync();
        InfraredForwarderAirActivity ac = s.open("fwd2", "00610002");
        RecyclerView keys = ac.findViewById(R.id.activity_device_infrared_forwarder_air_rv);
        // Two rows for one learned key; the sort test shows three rows for two keys, so one extra
        // row is always present.
        await("its learned keys are listed", () -> rows(keys) == 2);

        // Pressing a key while the appliance is off only shows the off toast, and no code is
        // recorded.
        row(keys, 0).performClick();
        assertEquals(ac.getString(R.string.device_infrared_forwarder_air_control_off), toast());
        assertTrue(s.ext.sentCodes(s.hostId, "fwd2").isEmpty());

        ac.findViewById(R.id.activity_device_infrared_forwarder_air_control).performClick();
        // The power control must produce an 01005 request with onoff set to on.
        s.t.awaitRequest("01005", "onoff", "on");
        TextView socket = ac.findViewById(R.id.activity_device_infrared_forwarder_air_socket_tv);
        String on = ac.getString(R.string.device_infrared_forwarder_air_socket_on);
        // The socket label changes only once the new state comes back, not on the tap itself.
        await("the pushed state shows it on", () -> on.equals(socket.getText().toString()));
        assertEquals("on", standIn().getHost(s.hostId).devices.get("fwd2").get("onoff").getAsString());

        // With the power on, the same key is now sent.
        row(keys, 0).performClick();
        await("the learned key is sent", () -> !s.ext.sentCodes(s.hostId, "fwd2").isEmpty());
        assertEquals("default_device_1/cool1", s.ext.sentCodes(s.hostId, "fwd2").get(0));
        assertFalse(ac.isFinishing());
    }

    @Test
    public void keysReorderedOnTheSortScreenShowInTheNewOrder() throws Exception {
        s.t.addDevice("fwd2", "0061", "0002", "Air conditioner");
        s.ext.addAppliance(s.hostId, "fwd2", "default_device_1", "AC");
        s.ext.addLearnedKey(s.hostId, "fwd2", "default_device_1", "cool1", "Cool");
        s.ext.addLearnedKey(s.hostId, "fwd2", "default_device_1", "heat1", "Heat");
        s.t.sync();
        InfraredForwarderAirActivity ac = s.open("fwd2", "00610002");
        RecyclerView keys = ac.findViewById(R.id.activity_device_infrared_forwarder_air_rv);
        await("its learned keys are listed", () -> rows(keys) == 3);

        // The sort menu starts its screen for a result, and that started intent is taken from the
        // shadow.
        shadowOf(ac).clickMenuItem(R.id.device_common_setting_action_sort);
        idle();
        Intent request = shadowOf(ac).getNextStartedActivityForResult().intent;
        InfraredForwarderAirSortActivity sort = s.start(request);
        // "Heat" dragged before "Cool", as the sort screen's move listener does
        ((InfraredForwarderAirAdapter) ((RecyclerView) sort.findViewById(R.id.activity_home_sort_rv)).getAdapter()).moveItem(1, 0);
        shadowOf(sort).clickMenuItem(R.id.main_common_complete_action_complete);
        // Robolectric does not deliver results between activities by itself, so the sort screen's
        // result intent is handed back by hand.
        shadowOf(ac).receiveResult(request, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // The list reloads after the result and shows Heat first, then Cool.
        await("the reloaded keys show in the new order", () -> "Heat".equals(text(keys, 0, R.id.item_rv_device_infrared_forward_air_tv)));
        assertEquals("Cool", text(keys, 1, R.id.item_rv_device_infrared_forward_air_tv));
    }
}
