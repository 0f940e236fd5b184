package repository

import java.util.Date
import util.TimeFormatter
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaPrimaryList
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import datastore.PreferencesDataStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts' areas: primary areas and the secondary areas (rooms) in them. */
@Singleton
class AreaRepository @Inject constructor(val database: AppDatabase) {

    /** Asks the host for its areas; the stored areas of the host become those. */
    suspend fun loadAreas(hostId: String): ApiResult<List<Area>> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        val recv = awaitAnswer<AreaPrimaryList.Recv>(api::removeAllCallbacks) { api.getPrimaryAreaList(it) }
        val areas = recv.config.orEmpty().flatMap { primary ->
            listOf(
                Area(
                    hostId, primary.id, Area.PRIMARY_AREA_PARENT_ID, "", primary.name.orEmpty(), null, primary.level,
                    primary.img ?: "0", primary.createDate, primary.status, primary.lockFlag, primary.remark
                )
            ) + primary.secondaryAreaList.orEmpty().map {
                Area(
                    hostId, it.id, primary.id, primary.name.orEmpty(), it.name.orEmpty(), it.typeCode, it.level,
                    it.img ?: "0", it.createDate, it.status, it.lockFlag, it.remark
                )
            }
        }
        database.areaDao().replaceAll(hostId, areas)
        areas
    }

    /**
     * The stored areas of the host last logged in to whose name holds [keyword], with the primary
     * areas they are in (all for null); each counts its stored devices and the online ones.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getAreaList(keyword: String?): Flow<List<Area>> =
        PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest {
            combine(database.areaDao().searchByName(it.orEmpty(), keyword.orEmpty()), database.deviceDao().observeByHostId(it.orEmpty())) { areas, devices ->
                areas.onEach { area ->
                    val inArea = devices.filter { device -> device.secondaryAreaId == area.id }
                    area.totalDeviceCount = inArea.size
                    area.onlineDeviceCount = inArea.count { device -> device.online.isNullOrEmpty() || device.online == "online" }
                }
            }
        }

    /** Switches every device of the area on or off. */
    suspend fun controlArea(hostId: String, areaId: String, parentId: String, on: Boolean): ApiResult<String> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.controlAllDevicesInArea(areaId, parentId, if (on) "on" else "off", it) }
    }

    /** Puts a device or scene ([objType]) in the room [areaId] of the floor [parentId]. */
    suspend fun importObjectToArea(hostId: String, areaId: String, parentId: String, objType: String, item: AreaAllObject.Recv.Objects.Object): ApiResult<String> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.importObjectToArea(areaId, parentId, objType, item, it) }
    }

    suspend fun removeObjectFromArea(hostId: String, areaId: String, parentId: String, objId: String, objType: String): ApiResult<String> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.removeObjectFromArea(areaId, parentId, objId, objType, it) }
    }

    /** Creates the room at its host, or saves its name, icon and floor under its id; the stored areas follow the host's. */
    suspend fun saveArea(hostId: String, area: Area): ApiResult<Unit> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        val secondary = com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish.AreaSecondary().apply {
            id = area.id; name = area.name; img = area.img; parentId = area.parentId; typeCode = area.typeCode
            level = area.level; lockFlag = area.lockFlag; remark = area.remark; status = area.status; createDate = area.createDate
        }
        awaitAnswer<String>(api::removeAllCallbacks) { api.createSecondaryArea(secondary, it) }
        loadAreas(hostId)
        Unit
    }

    suspend fun removeArea(hostId: String, areaId: String): ApiResult<Unit> = apiResult {
        val api = AreaApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.removeSecondaryArea(areaId, it) }
        loadAreas(hostId)
        Unit
    }
    // the device detail's room

    /** The stored areas of [hostId] (of the host last logged in to for null). */
    fun observeAreas(hostId: String? = null): Flow<List<Area>> =
        if (hostId != null) database.areaDao().observeByHost(hostId) else getAreaList(null)

    /** Puts a device in the room [area] at its host. */
    suspend fun importDeviceToArea(device: Device, area: Area): ApiResult<String> =
        importObjectToArea(device.hostId, area.id, area.parentId, "device", AreaAllObject.Recv.Objects.Object().apply {
            areaId = area.id
            id = device.deviceId
            name = device.deviceName
            createDate = TimeFormatter.instance.format(Date())
            status = "0"
            remark = ""
        })
}
