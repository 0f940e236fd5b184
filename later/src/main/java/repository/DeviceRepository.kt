package repository

import com.taltatro.mqtt.sdk.DeviceTypeUtils
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi
import com.google.gson.Gson
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.api.DeviceApi
import datastore.PreferencesDataStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd
import com.taltatro.mqtt.sdk.TaltatroMqtt
import result.ApiResult
import client.LmiotClient
import com.alnonix.lmiotappv4.network.http.bean.host.OtaFile
import com.google.gson.reflect.TypeToken
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.alnonix_mqtt_sdk.api.device.ElectricBoxApi
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxControl
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts' devices. */
@Singleton
class DeviceRepository @Inject constructor(val database: AppDatabase) {

    /** Asks the host for its devices; the stored devices of the host become those. */
    suspend fun loadDevices(hostId: String): ApiResult<List<Device>> = apiResult {
        val recv = awaitKeptAnswer<DeviceList.Recv> { DeviceApi.getDeviceList(hostId, it) }
        val devices = recv.config.orEmpty().map {
            Device(
                hostId, it.deviceId, it.deviceName.orEmpty(), it.deviceType.orEmpty(), it.zoneId.orEmpty(),
                it.deviceImg, it.status, it.online, it.onNet, it.communicationMode, it.hardwareVersion,
                it.softwareVersion, it.stackVersion, it.manufacturerName, it.modelId, it.rssi, it.mac, it.ep,
                it.primaryAreaId, it.primaryAreaName, it.secondaryAreaId, it.secondaryAreaName, it.createDate,
                it.dateCode, imageType = it.imageType, firmwareVersion = it.firmwareVersion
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
        val api = deviceApi(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addWifiDevice("", name, deviceId, type, it) }
    }

    /** A device the host is to keep (10012 bw). */
    suspend fun addDeviceToHost(hostId: String, config: DeviceAdd2Publish.Config): ApiResult<String> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addDeviceToHost(config, it) }
    }

    /** The devices of a device's QR code, which the host adds (0100F). */
    suspend fun addDevicesByQr(hostId: String, publish: DeviceAddByQrPublish): ApiResult<String> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.addDevicesByQr(publish, it) }
    }

    /** The stored devices of the host ([hostId] null: of the host last logged in to). */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun searchDevices(hostId: String?): Flow<List<Device>> =
        if (hostId != null) database.deviceDao().observeByHostId(hostId)
        else PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest { database.deviceDao().observeByHostId(it.orEmpty()) }

    /** What the host logged of a device or an automation ([id]), oldest first (10033). */
    suspend fun getDeviceRecord(hostId: String, id: String): ApiResult<List<DeviceRecord.Recv.Record>> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer<DeviceRecord.Recv>(api::removeAllCallbacks) { api.getDeviceRecord(id, "all", it) }.config.orEmpty()
    }

    /** The firmware files the settings server lists for the brand ([mark]) under its "OtaFileUrl" entry. */
    suspend fun getOtaFiles(mark: String): ApiResult<List<OtaFile>> = apiResult {
        withContext(Dispatchers.IO) {
            val address = LmiotClient().server(mark, "OtaFileUrl")?.serverAddr ?: throw RequestException("no OtaFileUrl")
            OkHttpClient().newCall(Request.Builder().url(address).build()).execute().use {
                Gson().fromJson<List<OtaFile>>(it.body()?.string(), object : TypeToken<List<OtaFile>>() {}.type)
            }
        }
    }

    /** Starts a device's firmware update at its host (10055). */
    suspend fun ota(hostId: String, info: DeviceOta.OtaInfo): ApiResult<Unit> = apiResult {
        awaitKeptAnswer<String> { DeviceApi.ota(hostId, info, it) }
        Unit
    }

    /** Where a device's firmware update stands. */
    suspend fun getOtaProgress(hostId: String, deviceId: String): ApiResult<DeviceOtaProgress.Recv> = apiResult {
        awaitKeptAnswer<DeviceOtaProgress.Recv> { DeviceApi.getOtaProgress(hostId, deviceId, "", "", it) }
    }

    // the device detail, binding and mutual control

    fun observeDeviceList(): Flow<List<Device>> = getDeviceList(null)

    fun observeDevice(deviceId: String): Flow<Device?> = database.deviceDao().observeById(deviceId)

    fun observeDevices(hostId: String?): Flow<List<Device>> = searchDevices(hostId)

    private fun deviceApi(hostId: String) = DeviceBaseApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)

    /** Asks the host for the device's state, which reaches the state listeners. */
    suspend fun queryDeviceStatus(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<DeviceState.Recv> = apiResult {
        val api = deviceApi(hostId)
        val recv = awaitAnswer<DeviceState.Recv>(api::removeAllCallbacks) { api.getDeviceState(deviceId, deviceType + zoneId, it) }
        // the listeners take the state under "id" (the reply names it devID)
        recv.stateList.orEmpty().forEach { state ->
            DeviceStatusManager.notifyListeners(Gson().toJsonTree(state).asJsonObject.apply { add("id", remove("devID")) }.toString())
        }
        recv
    }

    suspend fun getDeviceState(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<Unit> =
        when (val result = queryDeviceStatus(hostId, deviceId, deviceType, zoneId)) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Failure -> ApiResult.Failure(null, result.error)
        }

    suspend fun changeDeviceAttribute(hostId: String, deviceId: String?, deviceType: String, zoneId: String, key: String, value: String): ApiResult<Unit> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.changeDeviceAttribute(deviceId, deviceType + zoneId, key, value, it) }
        Unit
    }

    /** Sends [value] to the device, under [key] (its on/off state when null). */
    suspend fun controlDevice(hostId: String, deviceId: String, deviceType: String, zoneId: String, key: String?, value: String): ApiResult<Unit> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) {
            if (key == null) api.controlDevice(deviceId, deviceType + zoneId, value, it) else api.control(deviceId, deviceType + zoneId, key, value, it)
        }
        Unit
    }

    /** Removes the device from its host (a Wi-Fi device from the cloud), then from the stored devices. */
    suspend fun removeDevice(hostId: String, deviceId: String, deviceType: String, zoneId: String, communication: String?): ApiResult<Unit> = apiResult {
        val api = deviceApi(hostId)
        if ("wifi".equals(communication, true)) awaitAnswer<String>(api::removeAllCallbacks) { api.removeWifiDevice(deviceId, TaltatroMqtt.getInstance().userId, it) }
        else awaitAnswer<String>(api::removeAllCallbacks) { api.removeDevice(deviceId, deviceType + zoneId, it) }
        database.roomDao().deleteById(deviceId)
        DeviceStatusManager.removeState(deviceId)
    }

    fun getDeviceFirmwareDateCode(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        deviceApi(hostId).getDeviceFirmwareDateCode(deviceId, deviceType, zoneId)
    }

    suspend fun saveDeviceName(hostId: String, deviceId: String, name: String): ApiResult<Unit> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.settingDeviceName(deviceId, name, it) }
        database.deviceDao().updateName(deviceId, name)
    }

    /** The device's room as stored ([area] null: none). */
    suspend fun saveDeviceArea(device: Device, area: Area?) {
        device.primaryAreaId = area?.parentId
        device.primaryAreaName = area?.parentName
        device.secondaryAreaId = area?.id
        device.secondaryAreaName = area?.name
        database.deviceDao().updateArea(device.deviceId, device.primaryAreaId, device.primaryAreaName, device.secondaryAreaId, device.secondaryAreaName)
    }

    suspend fun rebootDevice(device: Device): ApiResult<Unit> = apiResult {
        val api = deviceApi(device.hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.rebootDevice(device.deviceId, device.deviceType + device.zoneId, it) }
        Unit
    }

    /** Binds the device's first slot to [bindDeviceId] (the mode its model gives, else the configured one). */
    suspend fun bindSwitch(hostId: String, deviceId: String, zoneId: String, bindDeviceId: String): ApiResult<Unit> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        val mode = DeviceTypeUtils.getInstant().getModeType(zoneId).takeUnless { it.isNullOrEmpty() } ?: "config"
        val subtype = DeviceTypeUtils.getInstant().getModeSubtype(zoneId).takeUnless { it.isNullOrEmpty() } ?: "alnonix-config"
        awaitAnswer<String>(api::removeAllCallbacks) { api.bindScene(0, bindDeviceId, deviceId, zoneId, mode, subtype, it) }
        Unit
    }

    suspend fun unbindSwitch(hostId: String, deviceId: String): ApiResult<Unit> = apiResult {
        val api = SceneApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.unbindScene(0, deviceId, it) }
        Unit
    }

    // ── the control screens' requests ──

    /** Sets several control values of a device at once (01005). */
    suspend fun controlDeviceWithMap(hostId: String, deviceId: String, deviceType: String, zoneId: String, controlMap: HashMap<String, String>?): ApiResult<Unit> = apiResult {
        val api = deviceApi(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.control(deviceId, deviceType + zoneId, controlMap, it) }
        Unit
    }

    /** Switches a branch of an electric box ([zoneId] the box's address) on or off (10000). */
    suspend fun controlElectricBox(hostId: String, deviceId: String, deviceType: String, zoneId: String, on: Boolean): ApiResult<ElectricBoxControl.Recv> = apiResult {
        val api = ElectricBoxApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.control(zoneId, deviceId, deviceType, if (on) "1" else "0", api.randomSeq, it) }
    }

    /** The state of an electric box branch (10000). */
    suspend fun getElectricBoxState(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<ElectricBoxState.Recv> = apiResult {
        val api = ElectricBoxApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getState(zoneId, deviceId, deviceType, api.randomSeq, it) }
    }

    // the devices' signal check

    /** The host's devices as the host lists them now (the stored ones when it can't answer), once. */
    fun queryDevices(hostId: String): Flow<List<Device>> = kotlinx.coroutines.flow.flow {
        val result = loadDevices(hostId)
        emit(if (result is ApiResult.Success) result.data else database.deviceDao().observeByHostId(hostId).first())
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

    // the mutual control groups (10048, 10050, 10051)

    /** The host's mutual control groups, each with its devices. */
    suspend fun getMutualControlGroups(hostId: String): ApiResult<List<com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl.Group>> = apiResult {
        awaitKeptAnswer<com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl.GroupsRecv> { DeviceApi.getMutualControlGroup(hostId, it) }.groups
    }

    suspend fun createMutualControlGroup(hostId: String, groupId: String, name: String): ApiResult<Unit> = apiResult {
        awaitKeptAnswer<String> { DeviceApi.createMutualControlGroup(hostId, groupId, name, it) }
        Unit
    }

    suspend fun addMutualControlDevices(hostId: String, groupId: String, deviceIds: List<String>): ApiResult<Unit> = apiResult {
        awaitKeptAnswer<String> { DeviceApi.addMutualControlDevices(hostId, groupId, deviceIds, it) }
        Unit
    }

    suspend fun removeMutualControlDevices(hostId: String, groupId: String, deviceIds: List<String>): ApiResult<Unit> = apiResult {
        awaitKeptAnswer<String> { DeviceApi.deleteMutualControlDevices(hostId, groupId, deviceIds, it) }
        Unit
    }

    suspend fun deleteMutualControlGroup(hostId: String, groupId: String): ApiResult<Unit> = apiResult {
        awaitKeptAnswer<String> { DeviceApi.deleteMutualControlGroup(hostId, groupId, it) }
        Unit
    }
}
