package repository

import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.BaseApi
import com.taltatro.mqtt.sdk.api.DeviceApi
import datastore.PreferencesDataStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd
import com.taltatro.mqtt.sdk.TaltatroMqtt
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts' devices. */
@Singleton
class DeviceRepository @Inject constructor(val database: AppDatabase) {

    /** Asks the host for its devices; the stored devices of the host become those. */
    suspend fun loadDevices(hostId: String): ApiResult<List<Device>> = apiResult {
        var id = 0L
        val recv = awaitAnswer<DeviceList.Recv>({ BaseApi.removeCallback(id) }) { id = DeviceApi.getDeviceList(hostId, it) }
        val devices = recv.config.orEmpty().map {
            Device(
                hostId, it.deviceId, it.deviceName.orEmpty(), it.deviceType.orEmpty(), it.zoneId.orEmpty(),
                it.deviceImg, it.status, it.online, it.onNet, it.communicationMode, it.hardwareVersion,
                it.softwareVersion, it.stackVersion, it.manufacturerName, it.modelId, it.rssi, it.mac, it.ep,
                it.primaryAreaId, it.primaryAreaName, it.secondaryAreaId, it.secondaryAreaName, it.createDate,
                it.dateCode
            )
        }
        database.roomDao().replaceAll(hostId, devices)
        devices
    }

    /** The stored devices of the host last logged in to whose name holds [keyword] (all for null). */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getDeviceList(keyword: String?): Flow<List<Device>> =
        PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest {
            database.deviceDao().searchByName(it.orEmpty(), keyword.orEmpty())
        }

    /** A Wi-Fi device (a camera) added to the user's devices at the cloud, seen under [hostId] ("" for every host). */
    suspend fun addWifiDevice(hostId: String, deviceId: String, name: String, type: String): ApiResult<WifiDeviceAdd.Recv> = apiResult {
        val api = DeviceBaseApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addWifiDevice("", name, deviceId, type, it) }
    }

    /** A device the host is to keep (10012 bw). */
    suspend fun addDeviceToHost(hostId: String, config: DeviceAdd2Publish.Config): ApiResult<String> = apiResult {
        val api = DeviceBaseApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addDeviceToHost(config, it) }
    }

    /** The devices of a device's QR code, which the host adds (0100F). */
    suspend fun addDevicesByQr(hostId: String, publish: DeviceAddByQrPublish): ApiResult<String> = apiResult {
        val api = DeviceBaseApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addDevicesByQr(publish, it) }
    }

    /** The stored devices of the host ([hostId] null: of the host last logged in to). */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun searchDevices(hostId: String?): Flow<List<Device>> =
        if (hostId != null) database.deviceDao().observeByHostId(hostId)
        else PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest { database.deviceDao().observeByHostId(it.orEmpty()) }

    /** What the host logged of a device or an automation ([id]), oldest first (10033). */
    suspend fun getDeviceRecord(hostId: String, id: String): ApiResult<List<DeviceRecord.Recv.Record>> = apiResult {
        val api = DeviceBaseApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<DeviceRecord.Recv>(api::removeAllCallbacks) { api.getDeviceRecord(id, "all", it) }.config.orEmpty()
    }

    /** The users of the NB lock [id], as the cloud lists them (6013). */
    suspend fun getNBLockUsers(hostId: String, id: String): ApiResult<List<com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList.Recv.User>> = apiResult {
        val api = com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList.Recv>(api::removeAllCallbacks) { api.getRemarkList(id, it) }.userList.orEmpty()
    }

    /** Names the user [code] of the NB lock [id] (6011); the code. */
    suspend fun remarkNBLockUser(hostId: String, id: String, code: String, name: String): ApiResult<String> = apiResult {
        val api = com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.remarkUser(id, code, name, it) }
        code
    }
}
