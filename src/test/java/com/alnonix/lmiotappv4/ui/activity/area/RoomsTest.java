/*
 * Exercises rooms from the area tab of the main screen with an AreasTestSupport rule. Floors,
 * rooms and devices are put on the rule's host before s.start, the UI is driven through the room
 * editor, and the host's area map and the local database are checked afterwards. roomNamed reads
 * that map, and rowOf finds a room's row in the tab's list. openEditor uses rowOf to open the
 * editor in edit mode, so a room must be listed before openEditor is called. Create, rename and
 * delete run in that order on one room, and each editor result is handed back to the main screen
 * before the list is checked.
 */
package com.alnonix.lmiotappv4.ui.activity.area;

import static com.alnonix.lmiotappv4.ui.AreasTestSupport.await;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.open;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.press;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.returnResult;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainAreaAdapter;
import com.alnonix.lmiotappv4.ui.fragment.AreaFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rooms (secondary areas) from the area tab of the main screen: created with an icon, renamed and
 * deleted in the room editor, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    /**
     * Linear search of the host's areas by area_name. The first match in the map's iteration order
     * wins, and null means no such area, which the delete step relies on.
     */
    private JsonObject roomNamed(String name) {
        for (JsonObject a : s.host.areas.values()) {
            if (name.equals(a.get("area_name").getAsString())) return a;
        }
        return null;
    }

    /** Position of the room row in the area tab's list, or -1. */
    private static int rowOf(RecyclerView list, String name) {
        // Header rows are skipped, so a floor with the same name as a room is never matched; the
        // first matching room row wins.
        MainAreaAdapter adapter = (MainAreaAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            MainAreaAdapter.AreaSectionEntity e = adapter.getData().get(i);
            if (!e.isHeader && name.equals(e.t.getValue())) return i;
        }
        return -1;
    }

    /** Long-presses the room in the list and picks "settings": the room editor opens. */
    private SecondaryAreaCreateActivity openEditor(MainActivity main, RecyclerView list, String name) {
        // rowOf returns -1 for an unlisted room, so callers wait for the row first.
        itemView(list, rowOf(list, name)).performLongClick();
        // Idle lets the long press show its bottom sheet before the latest dialog is read.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bottom_dialog_area_settings_tv).performClick();
        return open(main, SecondaryAreaCreateActivity.class).get();
    }

    @Test
    public void createRenameAndDeleteARoomWithAnIcon() throws Exception {
        s.floor("f1", "Ground floor");
        MainActivity main = s.start(0, 0);
        AreaFragment areaTab = (AreaFragment) s.tab(R.id.navigation_area);
        // The test goes on only once the floor is stored locally; the floor dialog below expects
        // Ground floor at row 0.
        await("floors not stored", () -> !AppDatabase.getInstance().areaDao().findRootAreas(s.hostId).isEmpty());

        // the tab's "+" opens the room editor in create mode
        Toolbar toolbar = areaTab.getView().findViewById(R.id.fragment_area_toolbar);
        // performIdentifierAction returns true only if the menu item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.main_common_add_action_add, 0));
        SecondaryAreaCreateActivity create = open(main, SecondaryAreaCreateActivity.class).get();

        // the icon: the picker returns icon 5, which also names the new room
        create.findViewById(R.id.activity_area_create_icon_iv).performClick();
        SecondaryAreaIconSelectActivity icons = open(create, SecondaryAreaIconSelectActivity.class).get();
        RecyclerView grid = icons.findViewById(R.id.activity_area_icon_select_rv);
        itemView(grid, 5).performClick();
        returnResult(create, icons);
        EditText name = create.findViewById(R.id.activity_area_create_name_et);
        // Picking an icon fills the name field with that icon's default name, which is why the
        // real name is typed after the icon and floor are chosen.
        assertEquals(create.getString(ResourceIconUtils.getAreaNameRes("5")), name.getText().toString());

        // the floor, then save
        create.findViewById(R.id.activity_area_create_floor_tv).performClick();
        MaterialDialog floors = dialog();
        // Row 0 is Ground floor, the only floor on the host.
        itemView(floors.getRecyclerView(), 0).performClick();
        idle();
        assertEquals("Ground floor", ((TextView) create.findViewById(R.id.activity_area_create_floor_tv)).getText().toString());
        name.setText("Study");
        shadowOf(create).clickMenuItem(R.id.area_create_action_save);
        // Waits for the save's request to reach the host, then for the host to hold a room with
        // the new name.
        s.awaitRequest("10010", "w");
        await("room not created", () -> roomNamed("Study") != null);
        JsonObject room = roomNamed("Study");
        // The new room keeps the picked icon 5 and hangs under floor f1.
        assertEquals("5", room.get("area_img").getAsString());
        assertEquals("f1", room.get("parent_id").getAsString());
        await("the editor did not close", create::isFinishing);
        // Delivers the finished editor's result to the main screen before the list is checked for
        // the new row.
        returnResult(main, create);
        RecyclerView list = areaTab.getView().findViewById(R.id.fragment_area_rv);
        await("the new room is not listed", () -> rowOf(list, "Study") >= 0);

        // rename it in the editor (edit mode, opened from the room's settings)
        SecondaryAreaCreateActivity edit = openEditor(main, list, "Study");
        EditText editName = edit.findViewById(R.id.activity_area_create_name_et);
        // Edit mode opens with the stored name and floor already filled in.
        assertEquals("Study", editName.getText().toString());
        assertEquals("Ground floor", ((TextView) edit.findViewById(R.id.activity_area_create_floor_tv)).getText().toString());
        editName.setText("Library");
        shadowOf(edit).clickMenuItem(R.id.area_create_action_save);
        // room is the host's own stored object, so the rename shows up in it directly.
        await("room not renamed", () -> "Library".equals(room.get("area_name").getAsString()));
        // Still two areas, the floor and this room: saving in edit mode changed the room instead
        // of adding one.
        assertEquals(2, s.host.areas.size());
        await("the editor did not close", edit::isFinishing);
        returnResult(main, edit);
        await("the renamed room is not listed", () -> rowOf(list, "Library") >= 0);

        // delete it from the editor
        SecondaryAreaCreateActivity delete = openEditor(main, list, "Library");
        delete.findViewById(R.id.activity_area_create_remove_btn).performClick();
        press(dialog(), DialogAction.POSITIVE);
        s.awaitRequest("10010", "d");
        await("room not deleted", () -> roomNamed("Library") == null);
        await("the editor did not close", delete::isFinishing);
        // The delete editor's result carries isDelete=true, along with the success toast checked
        // next.
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("isDelete", false));
        assertEquals(create.getString(R.string.delete_success), toast());
        returnResult(main, delete);
        await("the deleted room is still listed", () -> rowOf(list, "Library") < 0);
    }

    /** Renaming a room in the editor keeps the custom background stored for it. */
    @Test
    public void aRenamedRoomKeepsItsBackground() throws Exception {
        s.floor("f1", "Ground floor");
        JsonObject room = s.room("r1", "f1", "Kitchen", "1");
        MainActivity main = s.start(0, 0);
        // The background path is stored under a key ending in the room id r1, not its name.
        PreferenceUtils.putString("SECONDARY_AREA_BG_FILE_PATH_PREFIX_r1", "/sdcard/kitchen.jpg");
        AreaFragment areaTab = (AreaFragment) s.tab(R.id.navigation_area);
        RecyclerView list = areaTab.getView().findViewById(R.id.fragment_area_rv);
        await("the room is not listed", () -> rowOf(list, "Kitchen") >= 0);

        SecondaryAreaCreateActivity edit = openEditor(main, list, "Kitchen");
        EditText name = edit.findViewById(R.id.activity_area_create_name_et);
        // The form fills in after opening, so the new name is typed only once the old one is
        // shown.
        await("the form is not ready", () -> "Kitchen".equals(name.getText().toString()));
        name.setText("Pantry");
        shadowOf(edit).clickMenuItem(R.id.area_create_action_save);
        await("room not renamed", () -> "Pantry".equals(room.get("area_name").getAsString()));
        // The key uses the id, so a rename leaves the stored path where it was.
        assertEquals("/sdcard/kitchen.jpg", PreferenceUtils.getString("SECONDARY_AREA_BG_FILE_PATH_PREFIX_r1", ""));
    }

    /** The room's count is its devices once the start's device sync has stored them (online/all). */
    @Test
    public void aRoomShowsItsDevicesCountedByTheStartsSync() throws Exception {
        s.floor("f1", "Ground floor");
        JsonObject room = s.room("r1", "f1", "Kitchen", "1");
        AreasTestSupport.placeIn(s.device("d1", AreasTestSupport.SWITCH_TYPE, AreasTestSupport.SWITCH_ZONE, "Lamp"), room);
        AreasTestSupport.placeIn(s.device("d2", AreasTestSupport.SWITCH_TYPE, AreasTestSupport.SWITCH_ZONE, "Fan"), room);
        s.start(2, 0);
        RecyclerView list = s.tab(R.id.navigation_area).getView().findViewById(R.id.fragment_area_rv);
        // 2/2 is online over all devices: both devices placed in the room are counted.
        await("the room does not count its two devices", () -> rowOf(list, "Kitchen") >= 0
                && "2/2".equals(((TextView) itemView(list, rowOf(list, "Kitchen")).findViewById(R.id.item_rv_area_second_count_tv)).getText().toString()));
    }

    @Test
    public void aRoomWithoutAFloorIsNotSaved() throws Exception {
        s.floor("f1", "Ground floor");
        MainActivity main = s.start(0, 0);
        AreaFragment areaTab = (AreaFragment) s.tab(R.id.navigation_area);
        await("floors not stored", () -> !AppDatabase.getInstance().areaDao().findRootAreas(s.hostId).isEmpty());
        Toolbar toolbar = areaTab.getView().findViewById(R.id.fragment_area_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.main_common_add_action_add, 0));
        SecondaryAreaCreateActivity create = open(main, SecondaryAreaCreateActivity.class).get();
        // The icon view gets a tag once the form is ready; save is then pressed before any floor
        // is picked.
        await("the form is not ready", () -> create.findViewById(R.id.activity_area_create_icon_iv).getTag() != null);

        shadowOf(create).clickMenuItem(R.id.area_create_action_save);

        // The save is refused with the floor-empty toast, the editor stays open, and no request
        // like the create one reaches the host.
        assertEquals(create.getString(R.string.area_create_floor_empty), toast());
        assertFalse(create.isFinishing());
        assertNull(s.request(s.hostId, "10010", "w"));
    }
}
