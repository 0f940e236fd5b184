/*
 * Drives the app's web screens under Robolectric by calling their page bridge directly, as the
 * page's script would, and reading what each screen sends back to the page. Each test opens a
 * screen with show(...), finds its WebView through web(), makes bridge calls with call(), and
 * reads the argument of the page callback the screen invoked with answer(). Where that argument is
 * JSON, json() parses it. The scene and automation tests then poll the host state under standIn()
 * to see the save arrive. The private builders scene() and automation() produce the payloads the
 * editors hand over, and closeAll() runs after every test.
 */
package com.alnonix.lmiotappv4.ui.html

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.settings
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.WebTestSupport.answer
import com.alnonix.lmiotappv4.ui.WebTestSupport.bridge
import com.alnonix.lmiotappv4.ui.WebTestSupport.call
import com.alnonix.lmiotappv4.ui.WebTestSupport.scan
import com.alnonix.lmiotappv4.ui.WebTestSupport.signedInHost
import com.alnonix.lmiotappv4.ui.qr.QrScanActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import datastore.PreferencesDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stand_in.host.DevicesStandIn
import stand_in.host.ScenePageServer
import java.io.File

/**
 * The web pages: the help centre, the scene and automation editors (their page downloaded from the
 * settings stand-in) saving at the host, and the add-device page; each page's calls are made on its
 * screen's androidNotify bridge, as the page makes them.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /**
     * JUnit runs this after every test, passed or failed, so each test starts from what closeAll()
     * leaves behind.
     */
    @After
    fun tearDown() = closeAll()

    /**
     * Only for answers that are JSON objects; asJsonObject throws IllegalStateException for an
     * array or a plain string.
     */
    private fun json(s: String) = JsonParser.parseString(s).asJsonObject

    /**
     * A shown web screen must have its WebView by now; the !! makes a screen without one fail the
     * test at once.
     */
    private fun web(screen: WebActivity): WebView = screen.webView!!

    @Test
    fun helpCentrePageAndItsConfig() {
        // The returned user id is what the page's config must echo back as user_id.
        val user = freshApp()
        // The docs prefix is stored before the screen opens, so the loaded URL must start with it;
        // the page name after Index_ is not pinned.
        PreferencesDataStore.put(PreferencesDataStore.H5_DOCS_URL_PREFIX, settings().baseUrl() + "/docs/")
        val help = show(HelpCenterActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HelpCenterActivity::class.java)).get()
        assertTrue(shadowOf(web(help)).lastLoadedUrl.startsWith(settings().baseUrl() + "/docs/Index_"))

        // jsGetConfig takes an empty argument, and the reply arrives as the argument of the page's
        // jsRespondsToGetConfig.
        call(bridge(web(help)), "jsGetConfig", "")
        val config = json(answer(web(help), "jsRespondsToGetConfig"))
        assertEquals(user, config.get("user_id").asString)
        // menuHeight comes back as a string, so it is compared as the string "56".
        assertEquals("56", config.get("menuHeight").asString)
    }

    @Test
    fun helpCentreReachesItsBuiltInServerOverHttps() {
        // Unlike the test above, no docs prefix is stored here, so the screen must use its
        // built-in https address.
        freshApp()
        val help = show(HelpCenterActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HelpCenterActivity::class.java)).get()
        assertTrue(shadowOf(web(help)).lastLoadedUrl.startsWith("https://help.example:9011/Index_"))
    }

    @Test
    fun sceneCreatedAndEditedInTheDownloadedEditor() {
        // signedInHost() returns a pair; only the first part, the host id, is needed here.
        val hostId = signedInHost().first
        // The page server is built from the app's own scene assets; pages is kept so the zip
        // downloads can be counted at the end.
        val pages = ScenePageServer.on(settings(), File("../src/main/assets/scene"))
        val app = RuntimeEnvironment.getApplication()

        // a new scene: the newer page is offered and downloaded, then shown
        val add = show(SceneAddActivity::class.java, Intent(app, SceneAddActivity::class.java).putExtra("hostId", hostId).putExtra("flag", 1)).get()
        // Accepting the dialog's offer starts the download; the next line waits until the
        // downloaded AddScene.html is loaded.
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        // lastLoadedUrl is null until something loads, hence the ?. and the == true.
        await("the downloaded page is not shown") { shadowOf(web(add)).lastLoadedUrl?.endsWith("/web/scene/AddScene.html") == true }
        val page = bridge(web(add))
        // flag 1 opened the add page; type scene with subtype scene_action asks for devices usable
        // as scene actions, and the list comes back on jsRespondsToGetSceneDevList.
        call(page, "jsGetDevList", "{\"type\":\"scene\",\"subtype\":\"scene_action\"}")
        assertEquals("d1", json(answer(web(add), "jsRespondsToGetSceneDevList")).getAsJsonArray("device_list")[0].asJsonObject.get("device_id").asString)
        // errorCode "0" in jsRespondsToSaveScene is the success reply the page is given.
        call(page, "jsSaveScene", scene("sc1", "Evening", "on"))
        assertEquals("{\"errorCode\":\"0\"}", answer(web(add), "jsRespondsToSaveScene"))
        // The save reaches the host asynchronously, so the host's scenes map is polled rather than
        // checked once.
        await("the scene is not at the host") { standIn().getHost(hostId).scenes.containsKey("sc1") }
        // After a successful create the editor finishes itself and shows the create_success toast.
        await("the editor did not close") { add.isFinishing }
        assertEquals(add.getString(R.string.create_success), toast())

        // edited: the edit page gets the scene with its action, and saves it renamed
        val saved = Scene(hostId, "sc1", "Evening", "user")
        // flag 2 with the saved Scene as an extra opens the edit page; no dialog is clicked this
        // time.
        val edit = show(SceneAddActivity::class.java, Intent(app, SceneAddActivity::class.java).putExtra("hostId", hostId).putExtra("flag", 2).putExtra("scene", saved)).get()
        // The edit page is still loaded from the web folder the add step filled.
        assertTrue(shadowOf(web(edit)).lastLoadedUrl.endsWith("/web/scene/EditScene.html"))
        // jsGetEditSceneInfo is called with no argument, unlike the other bridge calls here.
        call(bridge(web(edit)), "jsGetEditSceneInfo")
        val info = json(answer(web(edit), "jsRespondsGetEditSceneInfo"))
        assertEquals("0", info.get("errorCode").asString)
        // The action sits deep in the reply: sceneInfo, then the first entry of its config array,
        // then that entry's action_list.
        val actions = info.getAsJsonObject("sceneInfo").getAsJsonArray("config")[0].asJsonObject.getAsJsonArray("action_list")
        assertEquals("d1", actions[0].asJsonObject.get("device_id").asString)
        // Same id sc1 with a new name and the switch set off, so the host must update sc1 rather
        // than add a scene.
        call(bridge(web(edit)), "jsSaveScene", scene("sc1", "Evening lights", "off"))
        await("the scene is not renamed") { standIn().getHost(hostId).scenes["sc1"]!!.get("scene_name").asString == "Evening lights" }
        // Exactly one zip download across both screens: opening the edit page did not fetch the
        // editor again.
        assertEquals(1, pages.zipDownloads())
    }

    @Test
    fun automationCreatedAndEditedInTheEditor() {
        // Here the main screen is needed too, to reach the Automation tab and its list.
        val (hostId, main) = signedInHost()
        // the Auto tab's "Add"
        tap(main.findViewById(R.id.navigation_automation))
        tap(main.findViewById(R.id.auto_add_btn))
        // The Add tap starts AutoAddActivity; nextStarted(main) takes that intent and show() opens
        // the screen.
        val add = show(AutoAddActivity::class.java, nextStarted(main)).get()
        // The automation editor is loaded from the bundled assets, with no download step.
        assertTrue(shadowOf(web(add)).lastLoadedUrl.endsWith("/assets/scene/Automation/Automation.html"))
        call(bridge(web(add)), "jsGetDevList", "{\"type\":\"auto\",\"subtype\":\"auto_action\"}")
        assertEquals("d1", json(answer(web(add), "jsRespondsToGetSceneDevList")).getAsJsonArray("device_list")[0].asJsonObject.get("device_id").asString)
        // automation() carries a trigger with condition c1 and an automation a1, so both must
        // appear at the host.
        call(bridge(web(add)), "jsSaveAuto", automation("Morning", "on"))
        assertEquals("{\"errorCode\":\"0\"}", answer(web(add), "jsRespondsToSaveAuto"))
        await("the automation is not at the host") { standIn().getHost(hostId).autos.containsKey("a1") }
        // The condition is kept in the host's own conditions map, apart from the automation.
        assertTrue(standIn().getHost(hostId).conditions.containsKey("c1"))
        await("the editor did not close") { add.isFinishing }

        // edited from its row: the edit page gets it with its condition and action, and saves it renamed
        tap(main.findViewById(R.id.navigation_home))
        // After switching to Home and back to Automation, the list is polled until it holds the
        // new automation.
        tap(main.findViewById(R.id.navigation_automation))
        val rows = main.findViewById<RecyclerView>(R.id.auto_rv)
        await("the automation is not listed") { rows.adapter!!.itemCount == 1 }
        // findViewHolderForAdapterPosition returns null for rows that have no bound holder, so the
        // list is measured and laid out before its first row is tapped.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 2000)
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val edit = show(AutoAddActivity::class.java, nextStarted(main)).get()
        // The edit reply keeps the two parts apart: trigger.cond_id and
        // automation.config.action_list.
        call(bridge(web(edit)), "jsGetEditAutoInfo", "")
        val info = json(answer(web(edit), "jsRespondsGetEditAutoInfo"))
        assertEquals("c1", info.getAsJsonObject("trigger").get("cond_id").asString)
        assertEquals("d1", info.getAsJsonObject("automation").getAsJsonObject("config").getAsJsonArray("action_list")[0].asJsonObject.get("device_id").asString)
        // Same ids a1 and c1 with a new name and the switch set off.
        call(bridge(web(edit)), "jsSaveAuto", automation("Morning lights", "off"))
        await("the automation is not renamed") { standIn().getHost(hostId).autos["a1"]!!.get("link_name").asString == "Morning lights" }
        // A single automation after the edit shows the save replaced a1 instead of adding a second
        // one.
        assertEquals(1, standIn().getHost(hostId).autos.size)
    }

    /** What the automation page hands jsSaveAuto: the switch turned [value] when it is on. */
    private fun automation(name: String, value: String): String {
        // envelope adds the four shared keys first and then the caller's pairs, all as string
        // properties; a repeated key would keep the later value.
        fun envelope(opcmd: String, vararg kv: Pair<String, String>) = JsonObject().apply {
            for ((k, v) in listOf("opcmd" to opcmd, "opcode" to "w", "type" to "config", "subtype" to "alnonix-config") + kv) addProperty(k, v)
        }
        // Condition c1 compares switch d1's attribute 01 with on; its id ties it to the trigger
        // and to the automation's condition_list.
        val condition = JsonObject().apply {
            for ((k, v) in listOf("cond_id" to "c1", "obj_id" to "d1", "obj_type" to "0100", "attr_id" to "01", "attr_operchar" to "==", "attr_value" to "on")) addProperty(k, v)
        }
        // The trigger's config is serialized with toString() and added as a string property, so
        // the payload carries JSON inside a JSON string.
        val trigger = envelope("10022", "cond_id" to "c1", "cond_name" to name, "xor" to "0", "create_date" to "2024-01-01 10:00:00",
            "config" to JsonObject().apply { add("cond_detail_list", JsonArray().apply { add(condition) }) }.toString())
        // The action sets switch d1's attribute 01 to value; its id x1 is separate from the
        // automation id a1.
        val action = JsonObject().apply {
            for ((k, v) in listOf("action_id" to "x1", "device_id" to "d1", "device_type" to "0100", "attr_id" to "01", "attr_value" to value, "order_index" to "1")) addProperty(k, v)
        }
        // Automation a1 names its condition c1 in condition_list and has an empty scene_list; its
        // config is again a JSON string.
        val auto = envelope("10018", "link_id" to "a1", "link_name" to name, "link_img" to "0", "link_type" to "device", "status" to "1",
            "create_date" to "2024-01-01 10:00:00", "config" to JsonObject().apply {
                add("condition_list", JsonArray().apply { add(JsonObject().apply { addProperty("cond_id", "c1"); addProperty("cond_name", name) }) })
                add("action_list", JsonArray().apply { add(action) })
                add("scene_list", JsonArray())
            }.toString())
        // The result is one object holding two one-element arrays, e.g.
        // {"trigger":[{"opcmd":"10022",...}],"automation":[{"opcmd":"10018",...}]}.
        return JsonObject().apply {
            add("trigger", JsonArray().apply { add(trigger) })
            add("automation", JsonArray().apply { add(auto) })
        }.toString()
    }

    /** What the editor page hands jsSaveScene: the scene with one action on the switch. */
    private fun scene(id: String, name: String, value: String): String {
        // Every field, the empty ones included, is added as a string property.
        val p = JsonObject()
        for ((k, v) in listOf("opcmd" to "10014", "opcode" to "w", "type" to "config", "subtype" to "alnonix-config",
                "scene_id" to id, "scene_name" to name, "scene_img" to "2", "scene_type_id" to "user", "exec_type" to "user",
                "status" to "1", "remark" to "", "area_one_id" to "", "area_two_id" to "",
                "create_date" to "2024-01-01 10:00:00", "update_date" to "2024-01-02 10:00:00")) p.addProperty(k, v)
        // One action on switch d1, attribute 01, with no delay; only its value comes from the
        // caller.
        val action = JsonObject()
        for ((k, v) in listOf("action_id" to "a1", "device_id" to "d1", "device_type" to "0100", "attr_id" to "01",
                "attr_value" to value, "delay_time" to "0", "order" to "1")) action.addProperty(k, v)
        // config holds the action list serialized to a string, as in the automation payload.
        p.addProperty("config", JsonObject().apply { add("action_list", JsonArray().apply { add(action) }) }.toString())
        // The scene is sent as a one-element array, e.g.
        // [{"opcmd":"10014",...,"scene_id":"sc1",...}].
        return JsonArray().apply { add(p) }.toString()
    }

    @Test
    fun deviceAddedThroughTheAddPagesScan() {
        // Set up before the sign-in and before the add page opens.
        DevicesStandIn.on(standIn())
        val hostId = signedInHost().first
        val addPage = show(DeviceAddActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity::class.java).putExtra("hostId", hostId)).get()
        // The add page is loaded from the bundled assets.
        assertTrue(shadowOf(web(addPage)).lastLoadedUrl.endsWith("/assets/add_device/Index.html"))

        // the page's "Scan a QR code": the scanner for this host; the code on the device's box
        call(bridge(web(addPage)), "jsAddDevice", "{\"redirect_type\":\"Scan\",\"details_device_type\":[]}")
        // redirect_type Scan makes the screen start the scanner, and that intent must carry this
        // host's id.
        val scanning = nextStarted(addPage)
        assertEquals(hostId, scanning.getStringExtra("hostId"))
        val scanner = show(QrScanActivity::class.java, scanning).get()
        scan(scanner, "#Zha#00158D0001A2B3C4#1#01#0100#0001")

        // The device is added asynchronously, so the host's devices map is polled for
        // 00158D0001A2B3C4.
        await("the host did not add the device") { standIn().getHost(hostId).devices.containsKey("00158D0001A2B3C4") }
        // The success toast is polled as well; once it has shown, the scanner must be finishing.
        await("not told") { scanner.getString(R.string.device_add_add_successed) == toast() }
        assertTrue(scanner.isFinishing)
        idle()
    }
}
