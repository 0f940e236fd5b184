package com.alnonix.lmiotappv4.ui.device.add.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.taltatro.mqtt.sdk.BaseApi
import com.taltatro.mqtt.sdk.api.DeviceApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import result.ApiResult
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import repository.AreaRepository
import repository.DeviceRepository
import repository.HomeRepository
import repository.apiResult
import repository.awaitAnswer

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceNormalAddViewModel @Inject constructor(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val homeRepository: HomeRepository
) : ViewModel() {

    /** The host devices are added to. */
    val queryState = MutableStateFlow<String?>(null)
    /**
     * The host's rooms, which an added device can be put in. Null values are skipped, and each
     * new query cancels the flow started for the previous one.
     */
    val deviceSearchResults = queryState.filterNotNull().flatMapLatest { hostId ->
        areaRepository.database.areaDao().observeByHost(hostId).map { areas ->
            areas.filter { it.parentId != Area.PRIMARY_AREA_PARENT_ID }
        }
    }

    /**
     * Like the other event flows here, this one has no replay, so a result emitted before the
     * screen collects is lost.
     */
    private val addRecvEvents = MutableSharedFlow<ApiResult<DeviceAdd.Recv>>()
    val addRecvResult = addRecvEvents.asRepositoryResultSharedFlow()

    private val scanRecvEvents = MutableSharedFlow<ApiResult<DeviceAdd.Recv>>()
    val scanRecvResult = scanRecvEvents.asRepositoryResultSharedFlow()

    private val nameEvents = MutableSharedFlow<ApiResult<String>>()
    val nameResult = nameEvents.asRepositoryResultSharedFlow()

    val codeEvents = MutableSharedFlow<ApiResult<String>>()
    val codeResult = codeEvents.asRepositoryResultSharedFlow()

    /** Opens the host's network to devices of [deviceType] (permit join, 01001). */
    suspend fun initAddTypes(hostId: String, deviceType: String, zoneId: String) {
        var id = 0L
        addRecvEvents.emit(apiResult {
            awaitAnswer<DeviceAdd.Recv>({ BaseApi.removeCallback(id) }) { id = DeviceApi.search(hostId, deviceType, zoneId, it) }
        })
    }

    /** Keeps the device that joined among the host's stored devices. */
    suspend fun saveAddedDevice(device: Device) = deviceRepository.database.roomDao().insert(listOf(device))

    suspend fun sendDeviceCommand(device: Device, key: String, value: String) = apiResult {
        var id = 0L
        awaitAnswer<String>({ BaseApi.removeCallback(id) }) {
            id = DeviceApi.control(device.hostId, device.deviceId, device.deviceType, device.zoneId, key, value, it)
        }
    }

    fun renameDevice(device: Device, name: String) = viewModelScope.launch {
        var id = 0L
        val result = apiResult {
            awaitAnswer<String>({ BaseApi.removeCallback(id) }) { id = DeviceApi.editName(device.hostId, device.deviceId, name, it) }
        }
        if (result is ApiResult.Success) device.deviceName = name
        nameEvents.emit(if (result is ApiResult.Failure) ApiResult.Failure(null, result.error) else ApiResult.Success(name))
    }

    /** Puts the device in the room [area] (the host's import to an area); the room's name is the result. */
    fun setDeviceArea(device: Device, area: Area) = viewModelScope.launch {
        val item = AreaAllObject.Recv.Objects.Object().apply {
            areaId = area.id
            id = device.deviceId
            name = device.deviceName
            status = "0"
            remark = ""
        }
        val result = areaRepository.importObjectToArea(device.hostId, area.id, area.parentId, "device", item)
        codeEvents.emit(if (result is ApiResult.Failure) ApiResult.Failure(null, result.error) else ApiResult.Success(area.name))
    }

    fun setShowOnHomePage(device: Device, show: Boolean) = viewModelScope.launch {
        homeRepository.setDeviceOnHome(device, show)
    }

    /** Reads the host's devices again (their names and rooms as the host keeps them). */
    suspend fun refreshHost(hostId: String) = deviceRepository.loadDevices(hostId)
}
