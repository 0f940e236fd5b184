/*
 * Tests the scene list reached from the personal tab. The rule s seeds a switch and scenes,
 * s.start launches the app, and openList opens SceneListActivity and waits until its adapter holds
 * the expected number of rows. Rows are found by the getType() value of each RecordEntity, which
 * the tests compare with scene names. Actions run either by tapping a row or through the row's
 * long-press settings sheet, and results are checked on s.host and in the listed names.
 */
package com.alnonix.lmiotappv4.ui.activity.scene;

import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_TYPE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_ZONE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.await;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.open;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.adapter.SceneListAdapter;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The scene list (personal tab, "scenes"): run a scene, rename it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SceneListTest {

    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    /** Opens the scene list from the personal tab, once it shows this many scenes. */
    private SceneListActivity openList(MainActivity main, int scenes) throws Exception {
        Fragment personal = s.tab(R.id.navigation_me);
        // The view with id 7 is clicked, and the next line expects that click to start
        // SceneListActivity.
        personal.getView().findViewById(7).performClick();
        SceneListActivity list = open(main, SceneListActivity.class).get();
        await("the scenes are not listed", () -> names(list).size() == scenes);
        return list;
    }

    private static RecyclerView rv(SceneListActivity list) {
        return list.findViewById(R.id.activity_scene_list_rv);
    }

    private static List<String> names(SceneListActivity list) {
        List<String> names = new ArrayList<>();
        // The names are read from the adapter's data on each call, so an await sees the current
        // list rather than a snapshot.
        for (RecordEntity e : ((SceneListAdapter) rv(list).getAdapter()).getData()) names.add(e.getType());
        return names;
    }

    /** Long-presses the scene's row and picks an option of its settings sheet. */
    private static void settings(SceneListActivity list, String name, int option) {
        // The name must be listed when this is called; its position in the adapter data selects
        // the row to long-press.
        itemView(rv(list), names(list).indexOf(name)).performLongClick();
        // The first idle lets the sheet show before it is read; the second lets the chosen
        // option's work run before the caller's checks.
        idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    @Test
    public void runASceneFromTheList() throws Exception {
        JsonObject lamp = s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        s.scene("s1", "Evening", "d1", "on");
        SceneListActivity list = openList(s.start(1, 1), 1);

        // A plain tap on the only row runs the scene.
        itemView(rv(list), 0).performClick();

        s.awaitRequest("20000", null, "scene_id", "s1");
        // The lamp object returned by s.device is read again inside await, so the test expects the
        // scene run to update that same object.
        await("the scene did not switch the lamp on", () -> "on".equals(lamp.get("onoff").getAsString()));
    }

    @Test
    public void listRenameAndDeleteScenes() throws Exception {
        s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        s.scene("s1", "Evening", "d1", "on");
        s.scene("s2", "Morning", "d1", "off");
        SceneListActivity list = openList(s.start(1, 2), 2);
        assertEquals(2, names(list).size());

        // rename: the sheet's "rename" asks for the new name
        settings(list, "Evening", R.id.bottom_dialog_scene_settings_rename_tv);
        MaterialDialog input = dialog();
        assertEquals("Evening", input.getInputEditText().getText().toString());
        // "Night " has a trailing space, and the await below expects "Night" on the gateway, so
        // the name is trimmed before it is stored.
        input.getInputEditText().setText("Night ");
        press(input, DialogAction.POSITIVE);
        await("not renamed on the gateway", () -> "Night".equals(s.host.scenes.get("s1").get("scene_name").getAsString()));
        await("the new name is not listed", () -> names(list).contains("Night") && !names(list).contains("Evening"));

        // delete
        settings(list, "Morning", R.id.bottom_dialog_scene_settings_remove_tv);
        // Waits for the request carrying scene_id s2.
        s.awaitRequest("10014", "d", "scene_id", "s2");
        await("not deleted on the gateway", () -> !s.host.scenes.containsKey("s2"));
        await("the deleted scene is still listed", () -> names(list).size() == 1);
        // Only the renamed scene, Night, remains.
        assertFalse(names(list).contains("Morning"));
    }
}
