package repository

import com.alnonix.alnonix_mqtt_sdk.api.SceneApi
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import datastore.PreferencesDataStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneCreatePublish
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail
import result.ApiResult
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts' scenes. */
@Singleton
class SceneRepository @Inject constructor(val database: AppDatabase) {

    /** Asks the host for its scenes; the stored scenes of the host become those. */
    suspend fun loadScenes(hostId: String): ApiResult<List<Scene>> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        val recv = awaitAnswer<SceneList.Recv>(api::removeAllCallbacks) { api.getSceneList(it) }
        val scenes = recv.config.orEmpty().map {
            Scene(
                hostId, it.id, it.name.orEmpty(), it.typeId.orEmpty(), it.img, it.userId, it.type, it.status,
                it.execType, it.createDate, it.updateDate, it.remark, it.primaryAreaId, it.primaryAreaName,
                it.secondaryAreaId, it.secondaryAreaName, gwId = hostId
            )
        }
        database.sceneDao().replaceAll(hostId, scenes)
        scenes
    }

    /** The stored scenes of the host last logged in to whose name holds [keyword] (all for null). */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getSceneList(keyword: String?): Flow<List<Scene>> =
        PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest {
            database.sceneDao().searchByName(it.orEmpty(), keyword.orEmpty())
        }

    /** Creates the scene at its host, or saves it again under its id (the editor's page). */
    suspend fun createScene(hostId: String, publish: SceneCreatePublish): ApiResult<String> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.createScene(publish, it) }
    }

    /** The scene's actions, as its host keeps them. */
    suspend fun getSceneDetail(hostId: String, sceneId: String): ApiResult<SceneDetail.Recv> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getSceneDetail(sceneId, it) }
    }

    suspend fun removeScene(hostId: String, sceneId: String): ApiResult<String> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.removeScene(sceneId, it) }
    }

    // ── a scene switch's keys ──

    /** The scenes bound to the keys of a scene switch (H2003 10021). */
    suspend fun getBindScenes(hostId: String, deviceId: String, deviceType: String): ApiResult<SceneSwitchBind.BindSceneRecv> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getBindScene(deviceId, it) }
    }

    /** Binds a scene to key [index] (0-7) of the switch [switchUuid] (10013). */
    suspend fun bindSceneSwitch(hostId: String, switchUuid: String?, offId: String?, sceneId: String?, index: Int, deviceType: String, zoneId: String): ApiResult<Unit> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.bindScene(index, sceneId, switchUuid, offId.orEmpty(), it) }
        Unit
    }

    /** Runs the scene at its host; the scene's id. */
    suspend fun runScene(hostId: String, sceneId: String): ApiResult<String> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.controlScene(sceneId, it) }
        sceneId
    }

    suspend fun renameScene(hostId: String, sceneId: String, name: String): ApiResult<String> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.settingSceneName(sceneId, name, it) }
    }

    /** The host's scenes as stored (after the last load), and after each change. */
    fun getScenesByHostId(hostId: String): Flow<List<Scene>> = database.sceneDao().searchByName(hostId, "")
}
