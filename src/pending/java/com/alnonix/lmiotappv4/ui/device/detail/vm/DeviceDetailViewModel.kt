package com.alnonix.lmiotappv4.ui.device.detail.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.AreaRepository
import repository.DeviceRepository
import repository.HomeRepository
import result.RepositoryResult

class DeviceDetailViewModel(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val homeRepository: HomeRepository
) : ViewModel() {

    /**
     * Stays null until the screen sets it, so the three observers below start nothing before then.
     * As a StateFlow it ignores a value equal to the current one, so writing Unit again does not
     * restart them.
     */
    val refreshTrigger = MutableStateFlow<Unit?>(null)

    /**
     * flatMapLatest cancels the earlier device-list subscription whenever the trigger emits.
     */
    val deviceStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { deviceRepository.observeDeviceList() }

    val homeStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { homeRepository.observeHomes() }

    val areaStateFlow =
        refreshTrigger.filterNotNull().flatMapLatest { areaRepository.observeAreas() }


    /**
     * With no replay and no buffer, a result emitted while nothing collects is dropped, and emit
     * suspends until current collectors take it.
     */
    private val _renameDeviceNameEvent =
        MutableSharedFlow<RepositoryResult<String>>()

    val changeDeviceNameState =
        _renameDeviceNameEvent.asRepositoryResultSharedFlow()


    private val _changeHostEvent =
        MutableSharedFlow<RepositoryResult<String>>()

    val changeHostState =
        _changeHostEvent.asRepositoryResultSharedFlow()


    private val _changeDeviceStateEvent =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val changeDeviceStateResult =
        _changeDeviceStateEvent.asRepositoryResultSharedFlow()


    private val _deviceState =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val deviceState =
        _deviceState.asRepositoryResultSharedFlow()


    // 删除设备
    private val _removeDeviceResult =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val removeDeviceResult =
        _removeDeviceResult.asRepositoryResultSharedFlow()


    private val _contentResult =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val contentResult =
        _contentResult.asRepositoryResultSharedFlow()

    private val _restResult =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val restResult =
        _restResult.asRepositoryResultSharedFlow()


    private val _changeNumber =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val changeNumber =
        _changeNumber.asRepositoryResultSharedFlow()




    /**
     * Each call runs in its own coroutine, cancelled when the ViewModel is cleared. Results of
     * overlapping calls reach changeNumber in completion order, not call order.
     */
    fun changeDeviceAttribute(
        hostId: String,
        deviceId: String,
        deviceType: String,
        zoneId: String,
        controlKey: String,
        controlValue: String
    ) {
        viewModelScope.launch {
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
     * controlKey may be null and is passed on as is. The result goes to contentResult.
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
            deviceRepository.getDeviceState(
                hostId,
                deviceId,
                deviceType,
                zoneId
            )
        }
    }


    /**
     * communication may be null. The result goes to removeDeviceResult.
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
}
