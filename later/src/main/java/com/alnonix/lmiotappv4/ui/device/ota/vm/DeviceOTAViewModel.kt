/*
 * Drives a device firmware-update screen. Each repository call's result is emitted into a private
 * mutable shared flow, and observers read it through a public flow built from it. The usual order
 * is requestZigbeeMac, which stores the host's zigbee MAC and then loads the device list, then
 * requestOtaFiles, which caches the offered files, then requestOta. requestOta combines the cached
 * file with the stored MAC. Calling requestOta before those steps finds no file and does nothing,
 * or sends an empty MAC.
 */
package com.alnonix.lmiotappv4.ui.device.ota.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow as MutableResultFlow
import kotlinx.coroutines.flow.SharedFlow as SharedResultFlow
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.http.bean.host.OtaFile
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress as HasDeviceOtaUpdating
import repository.DeviceRepository
import repository.HostRepository
import result.ApiResult

@HiltViewModel
class DeviceOTAViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val hostRepository: HostRepository
) : ViewModel() {

    /**
     * Each private flow is written only by this class, and its public counterpart is what the
     * screen collects.
     */
    private val otaFilesRequest: MutableResultFlow<ApiResult<List<OtaFile>>> = MutableResultFlow()
    val otaFilesResult: SharedResultFlow<ApiResult<List<OtaFile>>> =
        otaFilesRequest.asRepositoryResultSharedFlow()

    private val upgradeRequest: MutableResultFlow<ApiResult<Unit>> = MutableResultFlow()
    val upgradeResult: SharedResultFlow<ApiResult<Unit>> =
        upgradeRequest.asRepositoryResultSharedFlow()

    private val deviceListRequest: MutableResultFlow<ApiResult<List<Device>>> = MutableResultFlow()
    val deviceListResult: SharedResultFlow<ApiResult<List<Device>>> =
        deviceListRequest.asRepositoryResultSharedFlow()

    /**
     * checkDeviceOta emits one progress result here per device.
     */
    private val otaStatusRequest: MutableResultFlow<ApiResult<HasDeviceOtaUpdating.Recv>> = MutableResultFlow()
    val otaStatusResult: SharedResultFlow<ApiResult<HasDeviceOtaUpdating.Recv>> =
        otaStatusRequest.asRepositoryResultSharedFlow()

    companion object {
        /**
         * Loads the host detail and passes the first config's Zigbee MAC to [onSuccess],
         * or the error to [onFailure].
         */
        @JvmStatic
        suspend fun DeviceOTAViewModel.requestZigbeeMac(
            hostId: String,
            onSuccess: suspend (String) -> Unit,
            onFailure: suspend (Throwable) -> Unit
        ) {
            when (val rest = hostRepository.getHostDetail(hostId)) {
                is ApiResult.Failure -> onFailure(rest.throwable)
                is ApiResult.Success -> {
                    val detail = rest.value
                    val config = detail.config
                    // A host with no config entries is reported as a failure rather than passing
                    // an empty MAC on.
                    if (config.isEmpty()) {
                        onFailure(RuntimeException("config is empty"))
                    } else {
                        // Only the first config entry is used, and a null MAC becomes an empty
                        // string, which still counts as success.
                        val zigbeeMac = config[0].zigbeeMac ?: ""
                        onSuccess.invoke(zigbeeMac)
                    }
                }
            }
        }
    }


    /**
     * Set by requestZigbeeMac and read by requestOta. It stays empty until the MAC has been
     * fetched.
     */
    private var zigbeeMac = ""
    /**
     * Replaced only when requestOtaFiles succeeds, so a failed request keeps the previously cached
     * list.
     */
    private var otaFiles = listOf<OtaFile>()

    /** The host's zigbee MAC (a firmware update names it), then the host's devices. */
    suspend fun requestZigbeeMac(hostId: String) = requestZigbeeMac(hostId, {
        // The MAC is stored before the devices load, so any OTA started from that device list
        // already carries it.
        zigbeeMac = it
        // A failure to get the MAC also ends up on deviceListResult, so the screen sees a single
        // error path.
        deviceListRequest.emit(deviceRepository.loadDevices(hostId))
    }, { deviceListRequest.emit(ApiResult.Failure(null, it)) })

    /** Asks the host whether an update runs on each device; each answer comes on otaStatusResult. */
    suspend fun checkDeviceOta(devices: List<Device>) = devices.forEach {
        // Results are emitted one at a time in list order, and an empty list emits nothing.
        otaStatusRequest.emit(deviceRepository.getOtaProgress(it.hostId, it.deviceId))
    }

    /** The firmware files offered for the brand's devices. */
    suspend fun requestOtaFiles(hostId: String) =
        otaFilesRequest.emit(deviceRepository.getOtaFiles(TaltatroMqtt.getInstance().company).also { if (it is ApiResult.Success) otaFiles = it.data })

    /** Starts the update of a device with its file; the host reports the progress. */
    fun requestOta(hostId: String, deviceId: String, imageType: String) {
        // Both deviceId and imageType must match a cached file. Otherwise the call returns without
        // emitting anything to upgradeResult.
        val file = otaFiles.firstOrNull { it.deviceId == deviceId && it.imageType == imageType } ?: return
        // The launch runs in viewModelScope, so the emit is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            upgradeRequest.emit(deviceRepository.ota(hostId, DeviceOta.OtaInfo(deviceId, imageType, file.firmwareVersion, file.url, file.md5, zigbeeMac)))
        }
    }

    /** The updated device's version as its host now reports it. */
    suspend fun updateDeviceVersion(device: Device) = deviceRepository.loadDevices(device.hostId)
}
