/*
 * Exposes one stored device chosen by id and turns each repository call into a result on a shared
 * flow. Each action launches a coroutine in viewModelScope, awaits the repository call and emits
 * the returned result into a private MutableSharedFlow. The screen collects the matching public
 * flow that asRepositoryResultSharedFlow builds from it. The state queries at the end do not feed
 * any of these flows.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord as ObjectRecord
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxControl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.DeviceRepository
import result.ApiResult as RepositoryResult

/**
 * 设备控制 ViewModel
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceControlViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    // 由界面写入 id，非空时切换到对应的数据库观察
    val hostIdFlow = MutableStateFlow<String?>(null)
    /**
     * The screen writes its device's id here: this is that stored device. flatMapLatest cancels
     * the previous observation when a new id arrives. Writing the same id again does not restart
     * it, because StateFlow skips equal values. Null is filtered out, so resetting to null keeps
     * the last device flowing.
     */
    val devicesFlow = hostIdFlow.filterNotNull().flatMapLatest { hostId ->
        deviceRepository.database.deviceDao().observeById(hostId)
    }

    // ─── 操作结果 SharedFlow ─────────────────────────────────────────────────────
    private val controlRequests = MutableSharedFlow<RepositoryResult<Unit>>()
    /**
     * Both controlDevice overloads emit here, so a collector cannot tell which overload produced a
     * given result.
     */
    val controlResults = controlRequests.asRepositoryResultSharedFlow()
    /**
     * These MutableSharedFlows have no replay or buffer. Emit suspends until every current
     * collector has taken the value, and a value emitted while nothing collects is lost.
     */
    private val recordRequests = MutableSharedFlow<RepositoryResult<List<ObjectRecord.Recv.Record>>>()
    val recordResults = recordRequests.asRepositoryResultSharedFlow()
    private val stateRequests = MutableSharedFlow<RepositoryResult<Unit>>()
    val stateResults = stateRequests.asRepositoryResultSharedFlow()
    private val electricBoxRequests = MutableSharedFlow<RepositoryResult<ElectricBoxControl.Recv>>()
    val electricBoxResults = electricBoxRequests.asRepositoryResultSharedFlow()

    /**
     * The result goes to stateResults, not controlResults. The nullable deviceId is passed to the
     * repository unchanged.
     */
    fun changeDeviceAttribute(
        hostId: String, deviceId: String?, deviceType: String, zoneId: String,
        key: String, value: String
    ) {
        // The coroutine is cancelled when the ViewModel is cleared, so a call still in flight then
        // emits nothing.
        viewModelScope.launch {
            stateRequests.emit(
                deviceRepository.changeDeviceAttribute(hostId, deviceId, deviceType, zoneId, key, value)
            )
        }
    }

    fun controlDevice(
        hostId: String, deviceId: String, deviceType: String, zoneId: String,
        controlType: String, controlValue: String
    ) {
        viewModelScope.launch {
            controlRequests.emit(
                deviceRepository.controlDevice(hostId, deviceId, deviceType, zoneId, controlType, controlValue)
            )
        }
    }

    /**
     * The map form of a control call. A null controlMap is handed to controlDeviceWithMap as it
     * is.
     */
    fun controlDevice(
        hostId: String, deviceId: String, deviceType: String, zoneId: String,
        controlMap: HashMap<String, String>?
    ) {
        viewModelScope.launch {
            controlRequests.emit(
                deviceRepository.controlDeviceWithMap(hostId, deviceId, deviceType, zoneId, controlMap)
            )
        }
    }

    /**
     * Its result is typed ElectricBoxControl.Recv, so it has its own flow rather than sharing
     * controlResults.
     */
    fun controlElectricBox(
        hostId: String, deviceId: String, deviceType: String, zoneId: String,
        on: Boolean
    ) {
        viewModelScope.launch {
            electricBoxRequests.emit(
                deviceRepository.controlElectricBox(hostId, deviceId, deviceType, zoneId, on)
            )
        }
    }

    fun getDeviceRecord(hostId: String, deviceId: String?) {
        viewModelScope.launch {
            // A null deviceId reaches the repository as an empty string through orEmpty.
            recordRequests.emit(
                deviceRepository.getDeviceRecord(hostId, deviceId.orEmpty())
            )
        }
    }

    fun getDeviceState(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            // The returned value is not emitted to any flow here.
            deviceRepository.getDeviceState(hostId, deviceId, deviceType, zoneId)
        }
    }

    fun getElectricBoxState(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            // As with getDeviceState, whatever this call returns is not emitted.
            deviceRepository.getElectricBoxState(hostId, deviceId, deviceType, zoneId)
        }
    }
}
