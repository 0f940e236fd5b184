package com.alnonix.lmiotappv4.ui;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stand_in.host.HostStandIn;
import stand_in.host.ScenePageServer;
import stand_in.host.SettingsServer;

/**
 * Test plumbing for rooms, scenes and automations, as a rule: a fresh install whose user is the
 * admin of a stand-in gateway (the host's row and the current-host setting as the home page
 * leaves them), the device-type configuration and the scene/automation editor page served by the
 * settings stand-in, and the program started from its launcher (MainScreenTestSupport.launch):
 * the main screen then logs in to the gateway by itself and syncs its devices and scenes.
 */
public final class AreasTestSupport extends MainScreenTestSupport {

    /** A switch (one tap toggles it; scenes and automations can use it) and a door sensor. */
    public static final String SWITCH_TYPE = "0100", SWITCH_ZONE = "0001", SENSOR_TYPE = "0402", SENSOR_ZONE = "0015";

    private static final String TYPES = "{\"android_support_version\":\"1\",\"config_version\":\"7\",\"devlist\":["
            + type("switch", "switch_1", SWITCH_TYPE, SWITCH_ZONE, "1", "1", "1")
            + "," + type("sensor", "door", SENSOR_TYPE, SENSOR_ZONE, "0", "0", "1") + "]}";

    private static String type(String app, String sub, String type, String subtype, String scene, String action, String trigger) {
        return "{\"app_device_type\":\"" + app + "\",\"app_device_subtype\":\"" + sub + "\",\"mode_type\":\"" + app
                + "\",\"mode_subtype\":\"" + sub + "\",\"device_type\":\"" + type + "\",\"device_subtype\":\"" + subtype
                + "\",\"device_img_code\":\"" + app + "\",\"device_name\":\"" + sub + "\",\"create_scene\":\"" + scene
                + "\",\"create_aotumation_action\":\"" + action + "\",\"create_aotumation_trigger\":\"" + trigger
                + "\",\"special\":{}}";
    }

    private static ScenePageServer pages;

    public String user, hostId;
    public HostStandIn standIn;
    public HostStandIn.Host host;
    public ActivityController<MainActivity> main;

    public static synchronized ScenePageServer pages() throws Exception {
        if (pages == null) {
            SettingsServer settings = settings();
            pages = ScenePageServer.on(settings, new File("src/main/assets/scene"));
            settings.addHandler("/areas/app_ui_config.json", exchange -> {
                byte[] body = TYPES.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (java.io.OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            });
        }
        return pages;
    }

    @Override
    protected void before() throws Exception {
        user = freshApp();
        standIn = standIn();
        hostId = newId("h");
        standIn.addHostUser(hostId, user, "admin");
        host = standIn.getHost(hostId);
        host.name = "Home";
        SceneConfig row = new SceneConfig(hostId);
        row.setScheme("Home");
        row.setIcon("admin");
        row.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(row);
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        ScenePageServer p = pages();
        PreferenceUtils.putString("DEVICE_CONFIG_URL", settings().baseUrl() + "/areas/app_ui_config.json");
        PreferenceUtils.putString("SCENE_HTML_DOWNLOAD_URL", p.versionUrl());
    }

    @Override
    protected void after() {
        closeAll();
        close(main);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        restoreDeviceTypes(null, null);
        AppProcess.stop();
    }

    // ------------------------------------------------------------------ the gateway's state

    public JsonObject floor(String id, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("area_id", id);
        a.addProperty("area_name", name);
        a.addProperty("area_level", "0");
        a.addProperty("parent_id", "-99");
        a.addProperty("area_img", "0");
        host.areas.put(id, a);
        return a;
    }

    public JsonObject room(String id, String floorId, String name, String img) {
        JsonObject a = new JsonObject();
        a.addProperty("area_id", id);
        a.addProperty("area_name", name);
        a.addProperty("area_level", "1");
        a.addProperty("parent_id", floorId);
        a.addProperty("area_img", img);
        a.addProperty("area_type_code", "003");
        host.areas.put(id, a);
        return a;
    }

    public JsonObject device(String id, String type, String zone, String name) {
        JsonObject d = standIn.addDevice(hostId, id, type, name);
        d.addProperty("zone_id", zone);
        return d;
    }

    /** Puts a device or scene of the gateway into a room (as the host keeps it). */
    public static void placeIn(JsonObject item, JsonObject room) {
        item.addProperty("area_one_id", room.get("parent_id").getAsString());
        item.addProperty("area_two_id", room.get("area_id").getAsString());
        item.addProperty("area_two_name", room.get("area_name").getAsString());
    }

    /** A scene of the gateway that switches the device to value. */
    public JsonObject scene(String id, String name, String deviceId, String value) {
        JsonObject action = new JsonObject();
        action.addProperty("action_id", newId("a"));
        action.addProperty("device_id", deviceId);
        action.addProperty("device_type", SWITCH_TYPE);
        action.addProperty("attr_id", "01");
        action.addProperty("attr_value", value);
        JsonArray actions = new JsonArray();
        actions.add(action);
        JsonObject config = new JsonObject();
        config.add("action_list", actions);
        JsonObject s = new JsonObject();
        s.addProperty("scene_id", id);
        s.addProperty("scene_name", name);
        s.addProperty("scene_img", "1");
        s.addProperty("scene_type", "testtype");
        s.addProperty("scene_type_id", "user");
        s.addProperty("exec_type", "user");
        s.addProperty("status", "1");
        s.addProperty("config", config.toString());
        host.scenes.put(id, s);
        return s;
    }

    // ------------------------------------------------------------------ the program

    /**
     * Starts the program from its launcher and waits until the main screen has logged in to the
     * gateway and stored its devices and scenes.
     */
    public MainActivity start(int devices, int scenes) throws Exception {
        main = launch();
        await("the main screen did not log in to the gateway", () -> request(hostId, "1002", null) != null);
        await("devices not synced", () -> AppDatabase.getDatabase().getDeviceDao().getAllByHostId(hostId).size() == devices);
        await("scenes not synced", () -> AppDatabase.getDatabase().getSceneDao().getScenesByHostId(hostId).size() == scenes);
        return main.get();
    }

    /** Taps a tab of the main screen and returns its fragment. */
    public Fragment tab(int navigationId) {
        tap(main.get().findViewById(navigationId));
        return shownFragment(main.get());
    }

    /** A request the gateway received from this test's host session, with this opcmd and opcode (null: any). */
    public HostStandIn.Request request(String topic, String cmdOrOpcmd, String opcode) {
        for (HostStandIn.Request r : standIn.received()) {
            if (!r.topic.equals(topic)) continue;
            if (!cmdOrOpcmd.equals(r.cmd) && !cmdOrOpcmd.equals(r.opcmd())) continue;
            if (opcode == null || opcode.equals(r.opcode())) return r;
        }
        return null;
    }

    public HostStandIn.Request awaitRequest(String opcmd, String opcode) throws InterruptedException {
        await("no " + opcmd + "/" + opcode + " to the gateway", () -> request(hostId, opcmd, opcode) != null);
        return request(hostId, opcmd, opcode);
    }

    /** Waits for a request with this opcmd and opcode whose data has key = value. */
    public HostStandIn.Request awaitRequest(String opcmd, String opcode, String key, String value) throws InterruptedException {
        java.util.function.Supplier<HostStandIn.Request> find = () -> {
            for (HostStandIn.Request r : standIn.received()) {
                if (r.topic.equals(hostId) && opcmd.equals(r.opcmd()) && (opcode == null || opcode.equals(r.opcode()))
                        && r.data.has(key) && value.equals(r.data.get(key).getAsString())) return r;
            }
            return null;
        };
        await("no " + opcmd + "/" + opcode + " with " + key + "=" + value + " to the gateway", () -> find.get() != null);
        return find.get();
    }

    public int count(String opcmd, String opcode) {
        int n = 0;
        for (HostStandIn.Request r : standIn.received()) {
            if (r.topic.equals(hostId) && opcmd.equals(r.opcmd()) && opcode.equals(r.opcode())) n++;
        }
        return n;
    }

    /** The activity the app started from this activity (or the application), created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertTrue("started " + next.getComponent().getClassName(), expected.getName().equals(next.getComponent().getClassName()));
        ActivityController<T> c = show(expected, next);
        idle();
        return c;
    }

    /** Hands the result an activity finished with back to the activity that started it. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue("not finished", finished.isFinishing());
        Intent started = finished.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Waits like await, letting the main looper's clock run on (for work posted with a delay). */
    public static void awaitWithClock(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }

    // ------------------------------------------------------------------ the editor page

    /**
     * Waits until the editor has fetched the page's version, accepts the new version it offers,
     * and waits until the downloaded page is unpacked and loaded. Returns the page address.
     */
    public static String acceptPageDownload(WebView webView, String page) throws InterruptedException {
        press(dialog(), DialogAction.POSITIVE);
        String expected = "/web/scene/" + page;
        awaitWithClock("the downloaded page was not loaded", () -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && url.endsWith(expected);
        });
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue("no page file " + url, new File(url.substring("file://".length())).isFile());
        return url;
    }

    /** The bridge object the editor registered for its page (window.androidNotify). */
    public static Object bridge(WebView webView) {
        Object bridge = shadowOf(webView).getJavascriptInterface("androidNotify");
        assertNotNull("no androidNotify bridge", bridge);
        return bridge;
    }

    /** Calls a bridge method as the page does (the WebView's bridge thread stands aside here). */
    public static void call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        assertTrue(method + " is not a bridge method", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        m.setAccessible(true); // the editors' bridge classes are package-private, as the WebView does not mind
        m.invoke(bridge, (Object[]) args);
        idle();
    }

    /** What the editor last answered the page: the argument of its jsRespondsXxx call, as a string. */
    public static String answer(WebView webView, String function) throws InterruptedException {
        await("no " + function + " answer", () -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.startsWith(function + "(");
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String arg = js.substring(function.length() + 1, js.length() - 1);
        if (arg.startsWith("'")) {
            // a single-quoted literal, escaped for JS
            return arg.substring(1, arg.length() - 1).replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return com.google.gson.JsonParser.parseString(arg).getAsString(); // a JSON string literal
    }

    /**
     * The list the scene page's save() hands to jsSaveScene (scene.js): one scene publish, with its
     * actions (device id, value) as the config's action list. area is the room chosen, or null.
     */
    public String scenePage(String sceneId, String name, String img, JsonObject area, boolean home, String... deviceValues) {
        JsonObject p = envelope("10014");
        p.addProperty("scene_id", sceneId);
        p.addProperty("scene_name", name);
        p.addProperty("scene_img", img);
        p.addProperty("scene_type", "testtype");
        p.addProperty("scene_type_id", "user");
        p.addProperty("exec_type", "user");
        p.addProperty("status", "1");
        p.addProperty("remark", "");
        p.addProperty("area_one_id", area == null ? "" : area.get("parent_id").getAsString());
        p.addProperty("area_one_name", "");
        p.addProperty("area_two_id", area == null ? "" : area.get("area_id").getAsString());
        p.addProperty("area_two_name", area == null ? "" : area.get("area_name").getAsString());
        p.addProperty("create_date", "2024-01-01 10:00:00");
        p.addProperty("update_date", "2024-01-02 10:00:00");
        p.addProperty("editHomePage", home ? "1" : "0");
        JsonArray actions = new JsonArray();
        for (int i = 0; i < deviceValues.length; i += 2) {
            JsonObject a = new JsonObject();
            a.addProperty("action_id", newId("a"));
            a.addProperty("device_id", deviceValues[i]);
            a.addProperty("device_type", SWITCH_TYPE);
            a.addProperty("attr_id", "01");
            a.addProperty("attr_value", deviceValues[i + 1]);
            a.addProperty("delay_time", "0");
            a.addProperty("order", String.valueOf(i / 2 + 1));
            a.addProperty("cond_id", "0");
            a.addProperty("status", "0");
            a.addProperty("remark", "");
            actions.add(a);
        }
        JsonObject config = new JsonObject();
        config.add("action_list", actions);
        config.add("linkage", new JsonArray());
        config.add("task", new JsonArray());
        p.addProperty("config", config.toString());
        JsonArray list = new JsonArray();
        list.add(p);
        return list.toString();
    }

    /**
     * What the automation page's save() hands to jsSaveAuto (automation.js): the condition (the
     * object reaching condValue) and the automation naming it, with device actions (device id,
     * value) and the scenes to run.
     */
    public String autoPage(String linkId, String condId, String name, JsonObject condObject, String condValue,
                           String[] scenes, String... deviceValues) {
        JsonObject t = envelope("10022");
        t.addProperty("cond_id", condId);
        t.addProperty("create_userid", user);
        t.addProperty("cond_name", name);
        t.addProperty("cond_descrption", "");
        t.addProperty("xor", "0");
        t.addProperty("scene_status", "1");
        t.addProperty("remark", "");
        t.addProperty("create_date", "2024-01-01 10:00:00");
        t.addProperty("update_date", "2024-01-02 10:00:00");
        JsonObject detail = new JsonObject();
        detail.addProperty("cond_id", condId);
        detail.addProperty("cond_detail_id", newId("cd"));
        detail.addProperty("obj_id", condObject.get("device_id").getAsString());
        detail.addProperty("obj_name", condObject.get("device_name").getAsString());
        detail.addProperty("obj_type", condObject.get("device_type").getAsString());
        detail.addProperty("attr_id", "01");
        detail.addProperty("attr_operchar", "==");
        detail.addProperty("attr_value", condValue);
        detail.addProperty("cond_express", "");
        detail.addProperty("cond_descrption", "");
        detail.addProperty("remark", "");
        detail.addProperty("status", "1");
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject tc = new JsonObject();
        tc.add("cond_detail_list", details);
        t.addProperty("config", tc.toString());

        JsonObject a = envelope("10018");
        a.addProperty("link_id", linkId);
        a.addProperty("link_name", name);
        a.addProperty("link_img", "0");
        a.addProperty("link_type", SENSOR_TYPE.equals(condObject.get("device_type").getAsString()) ? "linkage" : "device");
        a.addProperty("auto_push_msg", "0");
        a.addProperty("exec_status", "0");
        a.addProperty("exec_type", "user");
        a.addProperty("create_date", "2024-01-01 10:00:00");
        a.addProperty("xor", "0");
        a.addProperty("status", "1");
        a.addProperty("remark", "");
        JsonObject cond = new JsonObject();
        cond.addProperty("cond_id", condId);
        cond.addProperty("cond_name", name);
        cond.addProperty("cond_img", "0");
        cond.addProperty("order_index", "1");
        JsonArray conds = new JsonArray();
        conds.add(cond);
        JsonArray actions = new JsonArray();
        for (int i = 0; i < deviceValues.length; i += 2) {
            JsonObject x = new JsonObject();
            x.addProperty("action_id", newId("a"));
            x.addProperty("device_id", deviceValues[i]);
            x.addProperty("device_type", SWITCH_TYPE);
            x.addProperty("attr_id", "01");
            x.addProperty("attr_value", deviceValues[i + 1]);
            x.addProperty("delay_time", "0");
            x.addProperty("order_index", String.valueOf(i / 2 + 1));
            actions.add(x);
        }
        JsonArray sceneList = new JsonArray();
        for (String id : scenes) {
            JsonObject sc = new JsonObject();
            sc.addProperty("scene_id", id);
            sc.addProperty("scene_name", host.scenes.get(id).get("scene_name").getAsString());
            sc.addProperty("scene_img", host.scenes.get(id).get("scene_img").getAsString());
            sc.addProperty("order_index", String.valueOf(sceneList.size() + 1));
            sceneList.add(sc);
        }
        JsonObject ac = new JsonObject();
        ac.add("condition_list", conds);
        ac.add("action_list", actions);
        ac.add("scene_list", sceneList);
        a.addProperty("config", ac.toString());

        JsonObject save = new JsonObject();
        JsonArray trigger = new JsonArray();
        trigger.add(t);
        JsonArray automation = new JsonArray();
        automation.add(a);
        save.add("trigger", trigger);
        save.add("automation", automation);
        return save.toString();
    }

    private JsonObject envelope(String opcmd) {
        JsonObject p = new JsonObject();
        p.addProperty("opcmd", opcmd);
        p.addProperty("opcode", "w");
        p.addProperty("type", "config");
        p.addProperty("subtype", "alnonix-config");
        p.addProperty("user_id", user);
        p.addProperty("host_id", hostId);
        return p;
    }

    /** The page file the app ships, as text. */
    public static String page(String path) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/scene/" + path).toPath()), StandardCharsets.UTF_8);
    }
}
