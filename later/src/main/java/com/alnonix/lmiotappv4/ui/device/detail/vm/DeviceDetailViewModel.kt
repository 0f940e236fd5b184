/*
 * Holds the state for a screen about one device and runs that device's commands against the
 * device, home and area repositories. Two gates start the observations: the list flows stay silent
 * until refreshTrigger is set, and the name, home-page and room flows stay silent until deviceFlow
 * holds a device. Each gated flow switches to new repository streams when its gate changes.
 * Commands run in viewModelScope. Some publish the raw ApiResult through a private shared flow
 * exposed via asRepositoryResultSharedFlow, while the Device-based ones update stored state or
 * emit an Event only when the host call returns ApiResult.Success.
 */
package com.alnonix.lmiotappv4.ui.device.detail.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.HomeItem
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import repository.AreaRepository
import repository.DeviceRepository
import repository.HomeRepository
import result.ApiResult
import javax.inject.Inject

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceDetailViewModel @Inject constructor(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val homeRepository: HomeRepository
) : ViewModel() {

    /**
     * Starts as null, so filterNotNull holds back the three list flows until the screen assigns
     * Unit; because a StateFlow skips a value equal to its current one, assigning Unit a second
     * time does not restart them.
     */
    val refreshTrigger = MutableStateFlow<Unit?>(null)

    /**
     * On each trigger value, flatMapLatest cancels the running repository observation and collects
     * a fresh one; the home and area flows below work the same way.
     */
    val deviceStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { deviceRepository.observeDeviceList() }

    val homeStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { homeRepository.observeHomes() }

    val areaStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { areaRepository.observeAreas() }


    /**
     * These result flows are created with no replay, so a result emitted while nothing collects is
     * lost, and emit suspends until every current collector has taken it.
     */
    private val _renameDeviceNameEvent =
        MutableSharedFlow<ApiResult<String>>()

    val changeDeviceNameState =
        _renameDeviceNameEvent.asRepositoryResultSharedFlow()


    private val _changeHostEvent =
        MutableSharedFlow<ApiResult<String>>()

    val changeHostState =
        _changeHostEvent.asRepositoryResultSharedFlow()


    private val _changeDeviceStateEvent =
        MutableSharedFlow<ApiResult<Unit>>()

    val changeDeviceStateResult =
        _changeDeviceStateEvent.asRepositoryResultSharedFlow()


    private val _deviceState =
        MutableSharedFlow<ApiResult<Unit>>()

    val deviceState =
        _deviceState.asRepositoryResultSharedFlow()


    // 删除设备
    private val _removeDeviceResult =
        MutableSharedFlow<ApiResult<Unit>>()

    val removeDeviceResult =
        _removeDeviceResult.asRepositoryResultSharedFlow()


    private val _contentResult =
        MutableSharedFlow<ApiResult<Unit>>()

    val contentResult =
        _contentResult.asRepositoryResultSharedFlow()

    private val _restResult =
        MutableSharedFlow<ApiResult<Unit>>()

    val restResult =
        _restResult.asRepositoryResultSharedFlow()


    private val _changeNumber =
        MutableSharedFlow<ApiResult<Unit>>()

    val changeNumber =
        _changeNumber.asRepositoryResultSharedFlow()




    fun changeDeviceAttribute(
        hostId: String,
        deviceId: String,
        deviceType: String,
        zoneId: String,
        controlKey: String,
        controlValue: String
    ) {
        viewModelScope.launch {
            // The result goes to changeNumber, not contentResult, so collectors tell attribute
            // changes apart from controlDevice calls by the flow they listen to.
            _changeNumber.emit(
                deviceRepository.changeDeviceAttribute(
                    hostId,
                    deviceId,
                    deviceType,
                    zoneId,
                    controlKey,
                    controlValue
                )
            )
        }
    }

    /**
     * controlKey may be null here, unlike in changeDeviceAttribute, and is handed to the
     * repository as is.
     */
    fun controlDevice(
        hostId: String,
        deviceId: String,
        deviceType: String,
        zoneId: String,
        controlKey: String?,
        controlValue: String
    ) {
        viewModelScope.launch {
            _contentResult.emit(
                deviceRepository.controlDevice(
                    hostId,
                    deviceId,
                    deviceType,
                    zoneId,
                    controlKey,
                    controlValue
                )
            )
        }
    }

    fun getDeviceState(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            // Only the outcome of the request reaches deviceState, as ApiResult<Unit>, not any
            // state values.
            _deviceState.emit(
                deviceRepository.getDeviceState(
                    hostId,
                    deviceId,
                    deviceType,
                    zoneId
                )
            )
        }
    }


    /**
     * This overload publishes every result, success or failure, on removeDeviceResult;
     * removeDevice(Device) further down emits removeDeviceEvent only on success.
     */
    fun removeDevice(
        hostId: String,
        deviceId: String,
        deviceType: String,
        zoneId: String,
        communication: String?
    ) {
        viewModelScope.launch {
            _removeDeviceResult.emit(
                deviceRepository.removeDevice(
                    hostId,
                    deviceId,
                    deviceType,
                    zoneId,
                    communication
                )
            )
        }
    }

    /** The device the screen shows (set by the screen). */
    val deviceFlow = MutableStateFlow<Device?>(null)

    /** The device's stored name, again after each change. */
    val deviceNameFlow: Flow<String> = deviceFlow.filterNotNull()
        .flatMapLatest { deviceRepository.observeDevice(it.deviceId) }.filterNotNull().map { it.deviceName }

    /** Whether the device stands on its host's home page. */
    val showOnHomeFlow: Flow<Boolean> = deviceFlow.filterNotNull().flatMapLatest { device ->
        homeRepository.getHomeItems(device.hostId).map { items ->
            items.any { it.itemType == HomeItem.DEVICE && it.id == device.deviceId }
        }
    }

    /** The rooms of the device's host, which it can be put in. */
    val areaListFlow: Flow<List<Area>> = deviceFlow.filterNotNull().flatMapLatest { device ->
        areaRepository.observeAreas(device.hostId).map { areas -> areas.filter { it.parentId != Area.PRIMARY_AREA_PARENT_ID } }
    }

    val removeDeviceEvent = MutableSharedFlow<Event<Unit>>()
    val areaRemovedEvent = MutableSharedFlow<Event<Unit>>()
    val areaChangedEvent = MutableSharedFlow<Event<String>>()
    val refreshEvent = MutableSharedFlow<Event<Unit>>()
    val renameEvent = MutableSharedFlow<Event<String>>()

    /** Asks the host for the device's firmware date code, which it reports with its state. */
    fun bindDevice(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        deviceRepository.getDeviceFirmwareDateCode(hostId, deviceId, deviceType, zoneId)
    }

    /** Renames the device at its host, then in the stored devices. */
    fun saveDeviceName(id: String, name: String, modelId: String) {
        // With no device set, the rename is dropped without any call; the host id comes from the
        // held device, while the device id is the id argument.
        val device = deviceFlow.value ?: return
        viewModelScope.launch {
            if (deviceRepository.saveDeviceName(device.hostId, id, name) is ApiResult.Success) {
                // Changes the held Device object in place, so deviceFlow does not emit again;
                // deviceNameFlow reads from deviceRepository.observeDevice rather than from this
                // object.
                device.deviceName = name
                renameEvent.emit(Event(name))
            }
        }
    }

    /** Puts the device in [area] at its host, or takes it out of its room when [area] is null. */
    fun resetDeviceArea(device: Device, area: Area?, isScene: Boolean) {
        viewModelScope.launch {
            if (area == null) {
                // A null secondary or primary area id is sent as an empty string through orEmpty.
                val result = areaRepository.removeObjectFromArea(
                    device.hostId, device.secondaryAreaId.orEmpty(), device.primaryAreaId.orEmpty(), device.deviceId, "device"
                )
                if (result is ApiResult.Success) {
                    // The stored room changes only after the host accepts; on failure nothing is
                    // saved and no event is emitted, and the import branch below follows the same
                    // rule.
                    deviceRepository.saveDeviceArea(device, null)
                    areaRemovedEvent.emit(Event(Unit))
                }
            } else {
                val result = areaRepository.importDeviceToArea(device, area)
                if (result is ApiResult.Success) {
                    deviceRepository.saveDeviceArea(device, area)
                    // Carries the room's name, so moving the device into a room named Kitchen
                    // emits Event("Kitchen").
                    areaChangedEvent.emit(Event(area.name))
                }
            }
        }
    }

    /** Puts the device on its host's home page, or takes it off. */
    fun updateHomePageDevice(device: Device, show: Boolean) {
        // The result of setDeviceOnHome is not examined; showOnHomeFlow picks up any change only
        // through homeRepository.getHomeItems.
        viewModelScope.launch { homeRepository.setDeviceOnHome(device, show) }
    }

    /** Restarts the device. */
    fun operationDeviceReboot(device: Device) {
        viewModelScope.launch { deviceRepository.rebootDevice(device) }
    }

    /** Removes the device from its host and from the stored devices; the screen then closes. */
    fun removeDevice(device: Device) {
        viewModelScope.launch {
            val result = deviceRepository.removeDevice(device.hostId, device.deviceId, device.deviceType, device.zoneId, device.communicationMode)
            // On failure this method gives the screen no signal.
            if (result is ApiResult.Success) removeDeviceEvent.emit(Event(Unit))
        }
    }
}
