package com.alnonix.lmiotappv4.ui.qr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.data.qr.SwitchMqttServerInfo
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd
import com.taltatro.mqtt.sdk.TaltatroMqtt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import repository.DeviceRepository
import repository.HostRepository
import repository.getErrorCode
import result.ApiResult as RepositoryResult

/**
 * Each MutableSharedFlow here has no replay or buffer, so a result emitted while nothing collects
 * the paired flow is dropped.
 */
@HiltViewModel
class QrScanViewModel @Inject constructor(
    val deviceRepository: DeviceRepository,
    val hostRepository: HostRepository
) : ViewModel() {
    /**
     * Results are emitted into these public channels and read through the flow declared next to
     * each.
     */
    val pageChannel = MutableSharedFlow<RepositoryResult<Int>>()
    val pageFlow = pageChannel.asRepositoryResultSharedFlow()
    val resultChannel = MutableSharedFlow<RepositoryResult<Unit>>()
    val resultFlow = resultChannel.asRepositoryResultSharedFlow()
    val errorChannel = MutableSharedFlow<RepositoryResult<Unit>>()
    val errorFlow = errorChannel.asRepositoryResultSharedFlow()
    val addDeviceChannel = MutableSharedFlow<RepositoryResult<WifiDeviceAdd.Recv>>()
    val addDeviceFlow = addDeviceChannel.asRepositoryResultSharedFlow()
    val reloadChannel = MutableSharedFlow<RepositoryResult<Unit>>()
    val reloadFlow = reloadChannel.asRepositoryResultSharedFlow()

    /** Registers the user at the host of a host code. */
    fun addHost(hostId: String) {
        viewModelScope.launch { resultChannel.emit(hostRepository.registerHost(hostId.trim()).unit()) }
    }

    /** Has the host add the devices of a device code. */
    fun addDeviceByQr(hostId: String, publish: DeviceAddByQrPublish) {
        viewModelScope.launch { reloadChannel.emit(deviceRepository.addDevicesByQr(hostId, publish).unit()) }
    }

    /** Opens the web console of the host logged in to (1 done, -1 failed, -2 no rights there). */
    fun webLogin(text: String) {
        viewModelScope.launch {
            val result = hostRepository.webLogin(TaltatroMqtt.getInstance().mainHostId ?: "")
            pageChannel.emit(RepositoryResult.Success(when {
                result is RepositoryResult.Success -> 1
                (result as RepositoryResult.Failure).error.getErrorCode() in listOf("10001", "10002") -> -2
                else -> -1
            }))
        }
    }

    /** Keeps the code's MQTT server for the next connect. */
    fun switchMqttServer(config: SwitchMqttServerInfo) {
        viewModelScope.launch {
            config.saveInDataStore()
            errorChannel.emit(RepositoryResult.Success(Unit))
        }
    }

    /** A camera that is online: added to the user's devices at the cloud, for this host. */
    fun addCameraToHost(hostId: String, cameraId: String, cameraName: String) {
        viewModelScope.launch { addDeviceChannel.emit(deviceRepository.addWifiDevice(hostId, cameraId, cameraName, "camera")) }
    }

    /** A device the host is to add. */
    fun addDeviceToHost(hostId: String, config: DeviceAdd2Publish.Config) {
        viewModelScope.launch { reloadChannel.emit(deviceRepository.addDeviceToHost(hostId, config).unit()) }
    }

    private fun RepositoryResult<*>.unit(): RepositoryResult<Unit> = when (this) {
        is RepositoryResult.Success -> RepositoryResult.Success(Unit)
        is RepositoryResult.Failure -> RepositoryResult.Failure(null, error)
    }
}
