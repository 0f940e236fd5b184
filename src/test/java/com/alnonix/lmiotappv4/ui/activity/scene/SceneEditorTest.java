/*
 * Drives the scene editor end to end under Robolectric. First it checks that the page files the
 * app ships still name the bridge calls this test makes. It then seeds a floor, a room and two
 * switches on s.host, opens the editor from the scene list, and plays the page's part: it calls
 * the androidNotify bridge directly and reads the answers the app sends back to the WebView. The
 * created scene is checked on s.host, in the home items of the app database and in the list
 * adapter. The same scene is then reopened from its row's settings sheet and saved with fewer
 * actions and off the home page.
 */
package com.alnonix.lmiotappv4.ui.activity.scene;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.adapter.SceneListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scene editor (SceneAddActivity and its page) from the scene list: the page downloaded from
 * the settings stand-in, a scene created and then edited through the calls the page makes on the
 * editor's androidNotify bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneEditorTest {

    /**
     * The rule s is applied around each test; the test seeds data through it before s.start and
     * reads s.host, s.user and s.hostId from it.
     */
    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    /**
     * Gson throws if the text is not valid JSON or its top level is not an object, which fails the
     * test at that point.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * An empty array gives false; every element must be an object holding key, since a missing key
     * makes get return null and getAsString throw.
     */
    private static boolean has(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (value.equals(e.getAsJsonObject().get(key).getAsString())) return true;
        return false;
    }

    /** The page the app ships (and the stand-in serves) makes the calls the editor answers. */
    private static void checkShippedPage() throws Exception {
        String add = page("AddScene.html"), edit = page("EditScene.html"), js = page("scene.js"), common = page("editor.js");
        // Both pages must load scene.js, and the add page must load editor.js as well.
        assertTrue(add.contains("src=\"scene.js\"") && edit.contains("src=\"scene.js\"") && add.contains("src=\"editor.js\""));
        assertTrue(common.contains("window.androidNotify") && common.contains("app.jsReturn()") && common.contains("function jsRespondsToGetConfig("));
        // Each string must occur in scene.js or editor.js, so a renamed bridge call or response
        // function fails here with its name in the message rather than later as an unanswered
        // call.
        for (String call : new String[]{"app.jsGetConfig(", "app.jsGetAreaList(", "app.jsGetDevList(", "app.jsGetEditSceneInfo(",
                "app.jsSaveScene(", "app.jsDeleteScene(", "function jsRespondsAreaList(", "function jsRespondsGetEditSceneInfo(",
                "function jsRespondsToSaveScene(", "function jsRespondsDeleteScene("}) {
            assertTrue("scene.js lacks " + call, js.contains(call) || common.contains(call));
        }
    }

    @Test
    public void createAndEditASceneInTheEditor() throws Exception {
        checkShippedPage();
        s.floor("f1", "Ground floor");
        JsonObject room = s.room("r1", "f1", "Living room", "3");
        s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        s.device("d2", SWITCH_TYPE, SWITCH_ZONE, "Fan");
        MainActivity main = s.start(2, 0);
        // The room must reach the app database before the list opens, because the area list
        // answered later is expected to include r1.
        await("rooms not stored", () -> !AppDatabase.getInstance().areaDao().getAllSecondaryAreas(s.hostId).isEmpty());
        // The view with id 7 in the personal tab is clicked, and the next line expects that click
        // to start SceneListActivity.
        s.tab(R.id.navigation_me).getView().findViewById(7).performClick();
        SceneListActivity list = open(main, SceneListActivity.class).get();

        // "+" opens the editor for a new scene; it offers the newer page, which is downloaded
        shadowOf(list).clickMenuItem(R.id.main_common_add_action_add);
        SceneAddActivity add = open(list, SceneAddActivity.class).get();
        WebView web = add.findViewById(R.id.activity_scene_add_wv);
        acceptPageDownload(web, "AddScene.html");

        // what the page asks on load
        Object page = bridge(web);
        // bridge returns the object registered on the WebView, and call invokes its method by name
        // with the given argument, as the page's script would.
        call(page, "jsGetConfig", "");
        // answer reads what the app passed to the named JavaScript response function; the config
        // must carry this user and this host.
        JsonObject config = json(answer(web, "jsRespondsToGetConfig"));
        assertEquals(s.user, config.get("user_id").getAsString());
        assertEquals(s.hostId, config.get("hostId").getAsString());
        call(page, "jsGetAreaList", "");
        assertTrue(has(json(answer(web, "jsRespondsAreaList")).getAsJsonArray("areaList"), "area_id", "r1"));
        // The device list is asked for with a scene action filter, and the answer, read from
        // jsRespondsToGetSceneDevList, must hold both switches.
        call(page, "jsGetDevList", "{\"type\":\"scene\",\"subtype\":\"scene_action\"}");
        JsonArray devices = json(answer(web, "jsRespondsToGetSceneDevList")).getAsJsonArray("device_list");
        assertTrue(has(devices, "device_id", "d1") && has(devices, "device_id", "d2"));

        // save: lamp on, fan off, in the living room, on the home page
        call(page, "jsSaveScene", s.scenePage("sc1", "Evening", "2", room, true, "d1", "on", "d2", "off"));
        // Only this exact body passes; any extra field in the answer fails the equality.
        assertEquals("{\"errorCode\":\"0\"}", answer(web, "jsRespondsToSaveScene"));
        await("the scene is not on the gateway", () -> s.host.scenes.containsKey("sc1"));
        // has is checked before get, so the condition returns false instead of throwing while
        // area_two_id is not set yet.
        await("the scene is not in its room", () -> s.host.scenes.get("sc1").has("area_two_id")
                && "r1".equals(s.host.scenes.get("sc1").get("area_two_id").getAsString()));
        JsonObject created = s.host.scenes.get("sc1");
        assertEquals("Evening", created.get("scene_name").getAsString());
        // On s.host the config is a JSON string, so it is parsed again; its action_list holds one
        // entry per device pair, 2 here.
        assertEquals(2, json(created.get("config").getAsString()).getAsJsonArray("action_list").size());
        await("the editor did not close", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(add.getString(R.string.create_success), toast());
        // Exactly one home item must refer to sc1, the result of the true flag in the save.
        await("not put on the home page", () -> AppDatabase.getInstance().getHomeItemDao().countByObjectId("sc1") == 1);
        // returnResult hands the editor's result to the list activity, after which the adapter is
        // expected to hold the one new scene.
        returnResult(list, add);
        RecyclerView rv = list.findViewById(R.id.activity_scene_list_rv);
        await("the new scene is not listed", () -> ((SceneListAdapter) rv.getAdapter()).getData().size() == 1);

        // edit it: the sheet's "edit" opens the editor on the (now downloaded) edit page
        itemView(rv, 0).performLongClick();
        // idle lets the settings sheet opened by the long press show before getLatestDialog reads
        // it.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_scene_settings_detail_tv).performClick();
        SceneAddActivity edit = open(list, SceneAddActivity.class).get();
        WebView editWeb = edit.findViewById(R.id.activity_scene_add_wv);
        await("the downloaded edit page is not loaded", () -> {
            String url = shadowOf(editWeb).getLastLoadedUrl();
            // A file URL ending in /web/scene/EditScene.html means the edit page loads from local
            // storage and not from a network address.
            return url != null && url.endsWith("/web/scene/EditScene.html") && url.startsWith("file:///");
        });
        Object editPage = bridge(editWeb);
        call(editPage, "jsGetEditSceneInfo");
        JsonObject info = json(answer(editWeb, "jsRespondsGetEditSceneInfo"));
        assertEquals("0", info.get("errorCode").getAsString());
        JsonObject scene = info.getAsJsonObject("sceneInfo");
        assertEquals("Evening", scene.get("scene_name").getAsString());
        // editHomePage "1" reflects the home page flag saved at creation.
        assertEquals("1", scene.get("editHomePage").getAsString());
        // In this answer config is already a JSON array whose first element holds action_list,
        // unlike the string kept on s.host.
        JsonArray actions = scene.getAsJsonArray("config").get(0).getAsJsonObject().getAsJsonArray("action_list");
        assertTrue(has(actions, "device_id", "d1") && has(actions, "device_id", "d2"));
        assertEquals(2, info.getAsJsonArray("devList").size());

        // save: renamed, the lamp alone, off the home page
        call(editPage, "jsSaveScene", s.scenePage("sc1", "Evening lights", "2", room, false, "d1", "on"));
        await("the scene is not renamed", () -> "Evening lights".equals(s.host.scenes.get("sc1").get("scene_name").getAsString()));
        JsonArray saved = json(s.host.scenes.get("sc1").get("config").getAsString()).getAsJsonArray("action_list");
        assertEquals(1, saved.size());
        await("still on the home page", () -> AppDatabase.getInstance().getHomeItemDao().countByObjectId("sc1") == 0);
        await("the editor did not close", edit::isFinishing);
        // A single scene on s.host shows the edit replaced sc1 rather than adding a second scene.
        assertEquals(1, s.host.scenes.size());
    }
}
