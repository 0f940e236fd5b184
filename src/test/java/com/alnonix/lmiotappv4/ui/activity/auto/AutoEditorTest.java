/*
 * Drives the automation editor through the bridge object its WebView exposes. bridge returns that
 * object, call invokes one of its methods as the page would, and answer returns what the editor
 * sent back to the named page function. The first test checks that the shipped page script uses
 * those bridge names. It then creates an automation from the tab's "+", checks the host's
 * automation and condition records, reopens the automation in edit mode and saves a change. The
 * second test seeds an automation with an empty condition list and checks that its editor shows an
 * error instead of a page. Devices, scenes and automations are placed on the AreasTestSupport host
 * before s.start.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SENSOR_TYPE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SENSOR_ZONE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_TYPE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_ZONE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.acceptPageDownload;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.answer;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.await;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.bridge;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.call;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.open;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.page;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.returnResult;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainAutoAdapter;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation editor (AutoAddActivity and its page) from the automation tab: an automation
 * created and edited (its condition and its actions) through the calls the page makes on the
 * editor's androidNotify bridge; an automation without a condition is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoEditorTest {

    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    /**
     * Parses a JSON object; used both for bridge answers and for config fields the host stores as
     * strings.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Collects one string field from each object in the array, keeping array order, so lists
     * compare directly with List.of.
     */
    private static List<String> ids(JsonArray list, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : list) ids.add(e.getAsJsonObject().get(key).getAsString());
        return ids;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Names in list order, so indexOf gives the row position, or -1 when absent.
        for (AutoList.Recv.Auto a : ((MainAutoAdapter) rv.getAdapter()).getData()) names.add(a.getName());
        return names;
    }

    /** The automation tab, once it has asked the gateway for its automations. */
    private Fragment autoTab() throws Exception {
        Fragment tab = s.tab(R.id.navigation_auto);
        // Returned only once the tab's request for automations has reached the host, so its list
        // can then be awaited.
        s.awaitRequest("10018", "r");
        return tab;
    }

    /** Long-presses the automation in the tab's list and picks "detail": the editor opens. */
    private AutoAddActivity openEditor(MainActivity main, RecyclerView rv, String name) {
        // indexOf picks the first row with this name; the caller must wait for it to be listed.
        itemView(rv, names(rv).indexOf(name)).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_auto_settings_detail_tv).performClick();
        return open(main, AutoAddActivity.class).get();
    }

    @Test
    public void createAndEditAnAutomationInTheEditor() throws Exception {
        String js = page("Automation/automation.js");
        // The shipped script must call each bridge method used below and define each response
        // function the editor answers into, so the names exercised here are the page's own.
        for (String call : new String[]{"app.jsGetDevList(", "app.jsGetEditAutoInfo(", "app.jsSaveAuto(", "app.jsDeleteAuto(",
                "function jsRespondsGetEditAutoInfo(", "function jsRespondsToSaveAuto(", "function jsRespondsDeleteAuto("}) {
            assertTrue("automation.js lacks " + call, js.contains(call));
        }
        // Automation.html must load the shared editor.js from the folder above.
        assertTrue(page("Automation/Automation.html").contains("src=\"../editor.js\""));
        JsonObject door = s.device("z1", SENSOR_TYPE, SENSOR_ZONE, "Door");
        JsonObject lamp = s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        s.scene("s1", "Welcome", "d1", "on");
        MainActivity main = s.start(2, 1);
        Fragment tab = autoTab();

        // "+" opens the editor for a new automation on the downloaded page
        Toolbar toolbar = tab.getView().findViewById(R.id.fragment_auto_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.main_common_add_action_add, 0));
        AutoAddActivity add = open(main, AutoAddActivity.class).get();
        // The automation editor uses the scene editor's WebView id.
        WebView web = add.findViewById(R.id.activity_scene_add_wv);
        acceptPageDownload(web, "Automation/Automation.html");

        // the page asks what can start an automation and what it can do
        Object page = bridge(web);
        // Each subtype gets its own list: sensor conditions offer only the door z1, the other
        // condition type only the switch d1, and actions offer the switch and scene s1.
        call(page, "jsGetDevList", "{\"type\":\"auto\",\"subtype\":\"auto_cond_sensor\"}");
        assertEquals(List.of("z1"), ids(json(answer(web, "jsRespondsToGetSceneDevList")).getAsJsonArray("device_list"), "device_id"));
        call(page, "jsGetDevList", "{\"type\":\"auto\",\"subtype\":\"auto_cond_ccd\"}");
        assertEquals(List.of("d1"), ids(json(answer(web, "jsRespondsToGetSceneDevList")).getAsJsonArray("device_list"), "device_id"));
        call(page, "jsGetDevList", "{\"type\":\"auto\",\"subtype\":\"auto_action\"}");
        JsonObject actions = json(answer(web, "jsRespondsToGetSceneDevList"));
        assertEquals(List.of("d1"), ids(actions.getAsJsonArray("device_list"), "device_id"));
        assertEquals(List.of("s1"), ids(actions.getAsJsonArray("scene_list"), "scene_id"));

        // save: when the door opens, switch the lamp on and run the welcome scene
        call(page, "jsSaveAuto", s.autoPage("L1", "C1", "Door light", door, "on", new String[]{"s1"}, "d1", "on"));
        // errorCode 0 is the success answer the page receives.
        assertEquals("{\"errorCode\":\"0\"}", answer(web, "jsRespondsToSaveAuto"));
        await("no automation on the gateway", () -> s.host.autos.containsKey("L1"));
        // The host keeps config as a JSON string, so it is parsed again before its lists are read.
        JsonObject condition = json(s.host.conditions.get("C1").get("config").getAsString());
        assertEquals("z1", condition.getAsJsonArray("cond_detail_list").get(0).getAsJsonObject().get("obj_id").getAsString());
        JsonObject config = json(s.host.autos.get("L1").get("config").getAsString());
        assertEquals(List.of("C1"), ids(config.getAsJsonArray("condition_list"), "cond_id"));
        assertEquals(List.of("d1"), ids(config.getAsJsonArray("action_list"), "device_id"));
        assertEquals(List.of("s1"), ids(config.getAsJsonArray("scene_list"), "scene_id"));
        // The condition write must reach the host before the automation write that refers to C1.
        assertTrue("the condition was not created first", s.standIn.received().indexOf(s.request(s.hostId, "10022", "w"))
                < s.standIn.received().indexOf(s.request(s.hostId, "10018", "w")));
        // On success the editor closes itself and shows the create_success toast.
        await("the editor did not close", add::isFinishing);
        assertEquals(add.getString(R.string.create_success), toast());
        returnResult(main, add);
        RecyclerView rv = tab.getView().findViewById(R.id.fragment_auto_rv);
        await("the new automation is not listed", () -> names(rv).contains("Door light"));

        // edit: the editor reads the automation and its condition, then shows the edit page
        AutoAddActivity edit = openEditor(main, rv, "Door light");
        WebView editWeb = edit.findViewById(R.id.activity_scene_add_wv);
        // Edit mode loads EditAutomation.html from the downloaded web folder only after reading
        // the automation and its condition, so the wait checks the URL's end.
        await("the edit page is not loaded", () -> {
            String url = shadowOf(editWeb).getLastLoadedUrl();
            return url != null && url.endsWith("/web/scene/Automation/EditAutomation.html");
        });
        Object editPage = bridge(editWeb);
        // Called with an empty argument; the answer carries errorCode, the automation and its
        // trigger condition.
        call(editPage, "jsGetEditAutoInfo", "");
        JsonObject info = json(answer(editWeb, "jsRespondsGetEditAutoInfo"));
        assertEquals("0", info.get("errorCode").getAsString());
        JsonObject automation = info.getAsJsonObject("automation");
        assertEquals("L1", automation.get("link_id").getAsString());
        assertEquals("Door light", automation.get("link_name").getAsString());
        assertEquals(List.of("d1"), ids(automation.getAsJsonObject("config").getAsJsonArray("action_list"), "device_id"));
        JsonObject trigger = info.getAsJsonObject("trigger");
        assertEquals("C1", trigger.get("cond_id").getAsString());
        assertEquals(List.of("z1"), ids(trigger.getAsJsonArray("cond_detail_list"), "obj_id"));

        // save: now when the lamp goes on, run the welcome scene only
        call(editPage, "jsSaveAuto", s.autoPage("L1", "C1", "Lamp welcome", lamp, "on", new String[]{"s1"}));
        await("the automation is not changed", () -> "Lamp welcome".equals(s.host.autos.get("L1").get("link_name").getAsString()));
        JsonObject changed = json(s.host.autos.get("L1").get("config").getAsString());
        assertEquals(0, changed.getAsJsonArray("action_list").size());
        assertEquals(List.of("s1"), ids(changed.getAsJsonArray("scene_list"), "scene_id"));
        assertEquals("device", s.host.autos.get("L1").get("link_type").getAsString());
        assertEquals(List.of("d1"), ids(json(s.host.conditions.get("C1").get("config").getAsString()).getAsJsonArray("cond_detail_list"), "obj_id"));
        // The same ids L1 and C1 were reused, so editing replaced the records instead of adding
        // new ones.
        assertEquals(1, s.host.autos.size());
        assertEquals(1, s.host.conditions.size());
        await("the editor did not close", edit::isFinishing);
    }

    @Test
    public void anAutomationWithoutAConditionIsNotOpened() throws Exception {
        s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        // Put straight onto the host before start, with an empty condition_list and one lamp
        // action.
        JsonObject auto = new JsonObject();
        auto.addProperty("link_id", "L9");
        auto.addProperty("link_name", "Nothing starts me");
        auto.addProperty("link_type", "device");
        auto.addProperty("status", "1");
        auto.addProperty("config", "{\"condition_list\":[],\"action_list\":[{\"device_id\":\"d1\",\"attr_value\":\"on\"}],\"scene_list\":[]}");
        s.host.autos.put("L9", auto);
        PreferenceUtils.putString("SCENE_HTML_VERSION", "1"); // the shipped page is up to date
        MainActivity main = s.start(1, 0);
        RecyclerView rv = autoTab().getView().findViewById(R.id.fragment_auto_rv);
        await("the automation is not listed", () -> names(rv).contains("Nothing starts me"));

        AutoAddActivity edit = openEditor(main, rv, "Nothing starts me");
        // Opening the editor still reads the automation; the refusal comes after that read.
        s.awaitRequest("10019", "r");
        // An empty condition list yields the un_know_error toast.
        await("no refusal", () -> edit.getString(R.string.un_know_error).equals(toast()));

        WebView web = edit.findViewById(R.id.activity_scene_add_wv);
        // No page is loaded, no request with code 10023 is sent, and the editor is not finished.
        assertNull("a page was loaded", shadowOf(web).getLastLoadedUrl());
        assertNull(s.request(s.hostId, "10023", null));
        assertFalse(edit.isFinishing());
    }
}
