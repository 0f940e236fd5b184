package com.alnonix.lmiotappv4.ui.html.vm

import android.app.Application

import androidx.lifecycle.ViewModel

import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd

import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import oem.OemManager
import repository.DeviceRepository
import repository.MainRepository

import result.ApiResult

/**
 * The add-device page (the app's "add_device" page, or a newer downloaded copy): [addStatus] gives
 * the address to load, [error] a newer copy's download address, [progress] the download's progress
 * (200: done), [result] the host's devices as they change; a device added by the page goes to the
 * cloud (Wi-Fi, [wifiAddEvents]) or to the host ([scanEvents]).
 */
@HiltViewModel
class AddDeviceViewModel @Inject constructor(
    val application: Application,
    val repository: MainRepository,
    val deviceRepository: DeviceRepository
) : ViewModel() {

    // Replays the latest status to new collectors
    val addStatusFlow = MutableSharedFlow<String>(1)
    val addStatus = addStatusFlow.asSharedFlow()
    /**
     * Unlike addStatusFlow, these flows are created without a replay count.
     */
    val progressFlow = MutableSharedFlow<Int>()
    val progress = progressFlow.asSharedFlow()
    val errorFlow = MutableSharedFlow<String>()
    val error = errorFlow.asSharedFlow()

    val resultFlow = MutableSharedFlow<Any?>()
    val result = resultFlow.asSharedFlow()

    val wifiAddFlow =
        MutableSharedFlow<ApiResult<com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd.Recv>>()
    val wifiAddEvents = wifiAddFlow.asRepositoryResultSharedFlow()

    val scanFlow = MutableSharedFlow<ApiResult<Unit>>()
    val scanEvents = scanFlow.asRepositoryResultSharedFlow()
    /**
     * This is a plain property, not a flow, so changing it notifies no collector.
     */
    var pendingName = ""

    private val page = H5Page(
        application, "add_device",
        (PreferencesDataStore[PreferencesDataStore.DEVICE_ADD_HTML_URL_PREFIX] ?: "https://appadmin.example/download/") +
                "h5AddDev_" + OemManager.mOEM.info().code + ".json"
    )

    /** Loads the page (the test page when given) and offers a newer copy of it. */
    suspend fun loadTestUrl(testUrl: String) {
        addStatusFlow.emit(page.url("Index.html", testUrl))
        if (testUrl.isEmpty()) page.newerVersion()?.let { errorFlow.emit(it) }
    }

    /** The stored devices of the host, each time they change. */
    suspend fun observeDeviceEvents() {
        deviceRepository.getDeviceList(null).collect { resultFlow.emit(it) }
    }

    suspend fun downloadNewVersion(url: String) {
        if (page.download(url) { progressFlow.emit(it) }) addStatusFlow.emit(page.url("Index.html"))
    }

    /** A Wi-Fi device added to the user's own devices at the cloud ([hostId] ""). */
    suspend fun addDeviceRequest(hostId: String, deviceId: String?, name: String?) {
        wifiAddFlow.emit(deviceRepository.addWifiDevice(hostId, deviceId.orEmpty(), name.orEmpty(), "camera"))
    }

    /** A device added to the host. */
    suspend fun addWifiDeviceRequest(deviceId: String?, name: String?, hostId: String) {
        val config = DeviceAdd2Publish.Config().apply {
            mac = deviceId
            this.deviceId = deviceId
            deviceName = name
            deviceType = "camera"
        }
        scanFlow.emit(when (val r = deviceRepository.addDeviceToHost(hostId, config)) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Failure -> ApiResult.Failure(null, r.error)
        })
    }
}
