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
import com.alnonix.lmiotappv4.network.http.bean.alnonix.AlnonixData
import com.alnonix.lmiotappv4.network.http.bean.host.OtaFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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

    /** The firmware files the settings server lists for the brand ([mark]) under its "OtaFileUrl" entry. */
    suspend fun getOtaFiles(mark: String): ApiResult<List<OtaFile>> = apiResult {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val url = PreferencesDataStore[PreferencesDataStore.SERVER_LIST_URL] ?: "http://appadmin.example/app/getserverlist"
            val list = client.newCall(Request.Builder().url(url).post(FormBody.Builder().add("application", mark).build()).build())
                .execute().use { Gson().fromJson(it.body()?.string(), AlnonixData::class.java) }
            val address = list?.list?.firstOrNull { it.serverType == "OtaFileUrl" }?.serverAddr ?: throw RequestException("no OtaFileUrl")
            client.newCall(Request.Builder().url(address).build()).execute().use {
                Gson().fromJson<List<OtaFile>>(it.body()?.string(), object : TypeToken<List<OtaFile>>() {}.type)
            }
        }
    }

    /** Starts a device's firmware update at its host (10055). */
    suspend fun ota(hostId: String, info: DeviceOta.OtaInfo): ApiResult<Unit> = apiResult {
        var id = 0L
        awaitAnswer<String>({ BaseApi.removeCallback(id) }) { id = DeviceApi.ota(hostId, info, it) }
        Unit
    }

    /** Where a device's firmware update stands. */
    suspend fun getOtaProgress(hostId: String, deviceId: String): ApiResult<DeviceOtaProgress.Recv> = apiResult {
        var id = 0L
        awaitAnswer<DeviceOtaProgress.Recv>({ BaseApi.removeCallback(id) }) { id = DeviceApi.getOtaProgress(hostId, deviceId, "", "", it) }
    }
}
