/*
 * Serves the scene and automation web editors. The page calls the @JavascriptInterface methods,
 * and each answer goes back by running a named page function with a JSON text. initAndroidJs fills
 * the cached devices, rooms and scenes that the list calls read, so it must run after hostId is
 * set and before the page asks for lists. Loads and saves go through the repositories in a
 * main-thread coroutine scope and report an errorCode; on success they reload the stored list
 * where needed and close the screen through done. The screen is held weakly, so once it is gone
 * the calls answer nothing.
 */
package jsbridge

import android.app.Activity
import android.webkit.JavascriptInterface
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneCreatePublish
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.data.js.H5SceneAreas
import com.alnonix.lmiotappv4.data.js.H5SceneDetail
import com.alnonix.lmiotappv4.data.js.H5SendData
import com.alnonix.lmiotappv4.data.js.H5Type
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import com.taltatro.mqtt.sdk.TaltatroMqtt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import repository.AreaRepository
import repository.AutoRepository
import repository.SceneRepository
import result.ApiResult
import toast.showToast
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The scene and automation editors' bridge: the page's `androidNotify` once the screen binds it
 * (WebActivity.bindAndroidJs). It lists the host's rooms, devices and scenes, reads the scene or
 * automation being edited (the screen's "scene" / "auto" extra), and saves or deletes it at the host.
 */
class AndroidJs @Inject constructor(
    private val sceneRepository: SceneRepository,
    private val autoRepository: AutoRepository,
    private val areaRepository: AreaRepository
) {
    /**
     * Every repository call and database query uses this, so it must be set before initAndroidJs
     * and before the page calls in.
     */
    var hostId = ""
    /**
     * Starts out empty, so respond and done do nothing until the screen stores itself here; the
     * weak reference keeps the bridge from holding a finished screen.
     */
    var activityRef = WeakReference<WebActivity>(null)

    private val gson = Gson()
    private val scope = MainScope()
    /**
     * These three snapshots stay empty until initAndroidJs runs, so a list request that comes
     * earlier is answered with empty lists.
     */
    private var devices: List<Device> = emptyList()
    private var areas: List<Area> = emptyList()
    private var scenes: List<Scene> = emptyList()

    fun scope(): CoroutineScope = scope

    /** Reads what the page lists: the host's devices, rooms and scenes as stored. */
    suspend fun initAndroidJs() {
        val database = sceneRepository.database
        // first() takes each flow's current value once; later database changes reach the page only
        // if initAndroidJs runs again.
        devices = database.deviceDao().observeByHostId(hostId).first()
        areas = database.areaDao().observeByHost(hostId).first()
        scenes = database.sceneDao().searchByName(hostId, "").first()
    }

    private fun respond(function: String, json: String) {
        // jsString escapes backslashes, single quotes and line breaks so the JSON fits inside the
        // single-quoted argument; an area named it's is sent as it\'s.
        activityRef.get()?.evaluateJavascript("$function('${jsString(json)}')")
    }

    /**
     * For example, ok = true sends jsRespondsX('{"errorCode":"0"}') and false sends the same with
     * "-1".
     */
    private fun errorCode(function: String, ok: Boolean) =
        respond(function, "{\"errorCode\":\"${if (ok) "0" else "-1"}\"}")

    /** Closes the editor with "done" after a save or a delete. */
    private fun done(message: Int?) {
        // If the screen is already gone, nothing happens. Otherwise the screen returns RESULT_OK
        // to the one that started it and closes, after an optional toast.
        val activity = activityRef.get() ?: return
        message?.let { activity.showToast(it) }
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    @JavascriptInterface
    fun jsGetConfig(message: String?) {
        // WebView runs interface methods off the main thread, so the activity work is moved onto
        // the UI thread.
        activityRef.get()?.let { it.runOnUiThread { it.respondConfig(hostId) } }
    }

    @JavascriptInterface
    fun jsReturn() {
        activityRef.get()?.let { it.runOnUiThread { it.finish() } }
    }

    @JavascriptInterface
    fun jsGetAreaList(data: String?) {
        // Each stored area is copied field by field into the page's H5Area shape; the constructor
        // takes its arguments by position, so their order must match H5Area's.
        val list = areas.map {
            H5SceneAreas.H5Area(it.status, it.remark, it.id, it.createDate, it.typeCode, it.name, it.parentId, it.img, it.level, it.lockFlag)
        }
        respond("jsRespondsAreaList", gson.toJson(H5SceneAreas(list)))
    }

    /** Devices of the kind the page asks for: scene actions, automation triggers (sensors or others), automation actions. */
    @JavascriptInterface
    fun jsGetDevList(data: String) {
        val type = gson.fromJson(data, H5Type::class.java)
        val table = DeviceTypeUtils.getInstant()
        // The type-table key is deviceType followed directly by zoneId, with no separator;
        // toH5Device builds the same key.
        fun key(d: Device) = d.deviceType + d.zoneId
        fun sensor(d: Device) = table.getAppDeviceType(key(d)) == DeviceTypeUtils.TYPE_SENSOR
        // The two trigger lists split the trigger-capable devices into sensors and non-sensors.
        // Any other subtype, null included, gets the devices that can take part in a scene.
        val chosen = when (type.subtype) {
            "auto_cond_sensor" -> devices.filter { table.supportAutoTrigger(key(it)) && sensor(it) }
            "auto_cond_ccd" -> devices.filter { table.supportAutoTrigger(key(it)) && !sensor(it) }
            "auto_action" -> devices.filter { table.supportAutoAction(key(it)) }
            else -> devices.filter { table.supportCreateScene(key(it)) }
        }
        val answer = H5SendData(type.type, type.subtype, chosen.map { it.toH5Device() }.toMutableList())
        // Only the automation-action answer also carries the stored scenes.
        if (type.subtype == "auto_action") {
            answer.sceneList = scenes.map { H5SendData.H5Scene(it.id, it.name, it.img, it.secondaryAreaName) }.toMutableList()
        }
        respond("jsRespondsToGetSceneDevList", gson.toJson(answer))
    }

    /**
     * A missing area name, type or subtype is sent as an empty text rather than null.
     */
    private fun Device.toH5Device() = H5SendData.H5Device(
        deviceId, deviceName, deviceType, zoneId, secondaryAreaName.orEmpty(),
        DeviceTypeUtils.getInstant().getAppDeviceType(deviceType + zoneId).orEmpty(),
        DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType + zoneId).orEmpty()
    )

    /** The scene being edited, with its actions as the host keeps them. */
    @JavascriptInterface
    fun jsGetEditSceneInfo() {
        val activity = activityRef.get() ?: return
        // With no "scene" extra, the page gets errorCode -1; with no screen, it gets no answer at
        // all.
        val scene = activity.intent.getSerializableExtra("scene") as Scene? ?: return errorCode("jsRespondsGetEditSceneInfo", false)
        scope.launch {
            // On success, the host's action config is combined with the scene's own fields from
            // the extra. On failure, the page gets -1.
            when (val detail = sceneRepository.getSceneDetail(hostId, scene.id)) {
                is ApiResult.Success -> {
                    val info = H5SceneDetail.SceneInfo(detail.data.config).apply {
                        id = scene.id
                        name = scene.name
                        typeId = scene.typeId
                        img = scene.img
                        userId = scene.userId
                        type = scene.type
                        status = scene.status
                        createDate = scene.createDate
                        execType = scene.execType
                        updateDate = scene.updateDate
                        remark = scene.remark
                        primaryAreaId = scene.primaryAreaId
                        primaryAreaName = scene.primaryAreaName
                        secondaryAreaId = scene.secondaryAreaId
                        secondaryAreaName = scene.secondaryAreaName
                        editHomePage = "0"
                    }
                    // Unlike jsGetDevList, this sends every stored device, unfiltered.
                    respond("jsRespondsGetEditSceneInfo", gson.toJson(H5SceneDetail("0", info, devices.map { it.toH5Device() })))
                }
                is ApiResult.Failure -> errorCode("jsRespondsGetEditSceneInfo", false)
            }
        }
    }

    /** Saves the scene at the host, then puts it in its room (or takes it out of the old one). */
    @JavascriptInterface
    fun jsSaveScene(json: String) {
        val publish = try {
            // The page sends an array, and only its first element is used. Malformed JSON or an
            // empty array leads to errorCode -1.
            gson.fromJson<List<SceneCreatePublish>>(json, object : TypeToken<List<SceneCreatePublish>>() {}.type)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
        publish ?: return errorCode("jsRespondsToSaveScene", false)
        // The session's user id is written into both user fields before the scene is sent.
        val userId = TaltatroMqtt.getInstance().userId
        publish.userId = userId
        publish.sceneUserId = userId
        scope.launch {
            activityRef.get()?.showLoadingDialog()
            val saved = sceneRepository.createScene(hostId, publish)
            // The room is updated only after the host has accepted the scene, and before the
            // loading dialog closes and the page gets its answer. The page's errorCode reflects
            // createScene alone.
            if (saved is ApiResult.Success) putSceneInRoom(publish)
            activityRef.get()?.dismissLoadingDialog()
            errorCode("jsRespondsToSaveScene", saved is ApiResult.Success)
            if (saved is ApiResult.Failure) return@launch
            sceneRepository.loadScenes(hostId)
            done(R.string.create_success)
        }
    }

    private suspend fun putSceneInRoom(publish: SceneCreatePublish) {
        // The scene as it was opened; it is absent when a new scene is being made.
        val old = activityRef.get()?.intent?.getSerializableExtra("scene") as Scene?
        if (publish.primaryAreaId.isNullOrEmpty() || publish.secondaryAreaId.isNullOrEmpty()) {
            // The new scene lacks a room: if the old scene had both area ids, it is taken out of
            // that room, and nothing is imported.
            if (old != null && !old.primaryAreaId.isNullOrEmpty() && !old.secondaryAreaId.isNullOrEmpty()) {
                areaRepository.removeObjectFromArea(hostId, old.secondaryAreaId!!, old.primaryAreaId!!, publish.sceneId, "scene")
            }
            return
        }
        // The scene is taken out of its old room only when the room changed. For example, old
        // secondary area A and new area B means it is removed from A and then imported into B; if
        // both are A, it is only imported again.
        if (old != null && !old.primaryAreaId.isNullOrEmpty() && !old.secondaryAreaId.isNullOrEmpty() && old.secondaryAreaId != publish.secondaryAreaId) {
            areaRepository.removeObjectFromArea(hostId, old.secondaryAreaId!!, old.primaryAreaId!!, publish.sceneId, "scene")
        }
        val item = AreaAllObject.Recv.Objects.Object().apply {
            areaId = publish.secondaryAreaId
            id = publish.sceneId
            name = publish.sceneName
            // The creation time is the phone's current local time, in the form yyyy-MM-dd
            // HH:mm:ss.
            createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            status = "0"
            remark = ""
        }
        // Like removeObjectFromArea, this takes the secondary area first and the primary area as
        // the second argument.
        areaRepository.importObjectToArea(hostId, publish.secondaryAreaId, publish.primaryAreaId, "scene", item)
    }

    @JavascriptInterface
    fun jsDeleteScene(data: String) {
        // If there is no "scene_id" field, the call returns without answering the page.
        val sceneId = JsonParser.parseString(data).asJsonObject.get("scene_id")?.asString ?: return
        scope.launch {
            val removed = sceneRepository.removeScene(hostId, sceneId)
            errorCode("jsRespondsDeleteScene", removed is ApiResult.Success)
            if (removed is ApiResult.Failure) return@launch
            // On success the scene list is reloaded and the editor closes without a toast.
            sceneRepository.loadScenes(hostId)
            done(null)
        }
    }

    /** The automation being edited: its actions and scenes, and the condition that starts it. */
    @JavascriptInterface
    fun jsGetEditAutoInfo(data: String?) {
        val activity = activityRef.get() ?: return
        val auto = activity.intent.getSerializableExtra("auto") as Auto? ?: return errorCode("jsRespondsGetEditAutoInfo", false)
        scope.launch {
            // A failed request or an empty config both give null here; only the first config entry
            // is used.
            val content = (autoRepository.getAutoDetail(hostId, auto.id) as? ApiResult.Success)?.data?.config?.firstOrNull()
            val condId = content?.conditionList?.firstOrNull()?.id
            // This second request looks up the condition whose id is the first one in the
            // automation's condition list.
            val condition = condId?.let { (autoRepository.getConditionDetail(hostId, it) as? ApiResult.Success)?.data?.config?.firstOrNull() }
            if (content == null || condition == null) return@launch errorCode("jsRespondsGetEditAutoInfo", false)
            val automation = JsonObject().apply {
                addProperty("link_id", auto.id)
                addProperty("link_name", auto.name)
                addProperty("link_img", auto.img)
                // The Boolean enable flag is sent to the page as "1" or "0".
                addProperty("status", if (auto.enable) "1" else "0")
                add("config", gson.toJsonTree(content))
            }
            val trigger = JsonObject().apply {
                addProperty("cond_id", condId)
                addProperty("link_id", auto.id)
                addProperty("cond_name", "")
                addProperty("cond_img", "")
                add("cond_detail_list", gson.toJsonTree(condition.conditionList))
            }
            // The answer has the form {"errorCode":"0","automation":{…},"trigger":{…}}.
            val answer = JsonObject().apply {
                addProperty("errorCode", "0")
                add("automation", automation)
                add("trigger", trigger)
            }
            respond("jsRespondsGetEditAutoInfo", answer.toString())
        }
    }

    /** Saves the automation's condition, then the automation, at the host. */
    @JavascriptInterface
    fun jsSaveAuto(data: String) {
        // Text that is not a JSON object gives null here, and the page then gets -1.
        val saved = try {
            JsonParser.parseString(data).asJsonObject
        } catch (e: Exception) {
            null
        }
        // Only the first element of each array is used.
        val trigger = saved?.getAsJsonArray("trigger")?.firstOrNull()?.let { gson.fromJson(it, AutoConditionCreatePublish::class.java) }
        val automation = saved?.getAsJsonArray("automation")?.firstOrNull()?.let { gson.fromJson(it, AutoCreatePublish::class.java) }
        if (trigger == null || automation == null) return errorCode("jsRespondsToSaveAuto", false)
        scope.launch {
            activityRef.get()?.showLoadingDialog()
            // The && runs in order: the automation is sent only after the host has accepted the
            // condition.
            val done = autoRepository.createCondition(hostId, trigger) is ApiResult.Success &&
                    autoRepository.createAuto(hostId, automation) is ApiResult.Success
            activityRef.get()?.dismissLoadingDialog()
            errorCode("jsRespondsToSaveAuto", done)
            // Here done is the local Boolean. Boolean has no invoke, so done(...) calls the member
            // function.
            if (done) done(R.string.create_success)
        }
    }

    @JavascriptInterface
    fun jsDeleteAuto(data: String) {
        // If there is no "link_id" field, the call returns without answering the page.
        val autoId = JsonParser.parseString(data).asJsonObject.get("link_id")?.asString ?: return
        scope.launch {
            val removed = autoRepository.removeAuto(hostId, autoId)
            errorCode("jsRespondsDeleteAuto", removed is ApiResult.Success)
            // A failure leaves the editor open after the -1 answer; a success closes it without a
            // toast.
            if (removed is ApiResult.Success) done(null)
        }
    }
}
