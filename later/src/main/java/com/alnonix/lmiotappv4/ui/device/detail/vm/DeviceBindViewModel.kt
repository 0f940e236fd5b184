/*
 * Holds the state for binding one device to another at a gateway host. Setting hostIdFlow switches
 * devicesState to the repository's device stream for that host. Each request method starts a
 * coroutine in viewModelScope, calls the repository and emits the result on its own shared flow,
 * so bind, unbind and status results reach collectors separately. The flows have no replay, so the
 * screen must already be collecting before it makes a request, or that result is lost.
 */
package com.alnonix.lmiotappv4.ui.device.detail.vm

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.DeviceRepository
import result.ApiResult

/**
 * 设备绑定的ViewModel
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceBindViewModel @Inject constructor(
        private val deviceRepository: DeviceRepository
) : ViewModel() {

    /**
     * 网关ID
     */
    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * 子设备列表
     */
    val devicesState: Flow<List<Device>> = hostIdFlow.flatMapLatest { hostId ->
        deviceRepository.observeDevices(hostId)
    }

    /** 绑定操作结果 */
    private val bindResultFlow = MutableSharedFlow<ApiResult<Unit>>()
    /**
     * Collectors receive each bind result that requestBindSwitch emits, after it passes through
     * asRepositoryResultSharedFlow.
     */
    val bindResult: SharedFlow<ApiResult<Unit>> = bindResultFlow.asRepositoryResultSharedFlow()

    /** 解绑操作结果 */
    private val unbindResultFlow = MutableSharedFlow<ApiResult<Unit>>()
    /**
     * This is the unbind counterpart of bindResult, fed by requestUnbind.
     */
    val unbindResult: SharedFlow<ApiResult<Unit>> = unbindResultFlow.asRepositoryResultSharedFlow()

    /**
     * 设备状态
     */
    private val deviceStateFlow = MutableSharedFlow<DeviceState.State?>()
    /**
     * This is a read-only view of deviceStateFlow. A null value means the status query failed.
     */
    val deviceStates: SharedFlow<DeviceState.State?> = deviceStateFlow.asSharedFlow()

    /**
     * 获取设备状态
     */
    fun getDeviceStatus(
            hostId: String,
            deviceId: String,
            deviceType: String,
            zoneId: String
    ) {
        // Each call starts its own coroutine, so overlapping calls can emit in the order they
        // finish rather than the order they were made.
        viewModelScope.launch {
            when (val result =
                    deviceRepository.queryDeviceStatus(hostId, deviceId, deviceType, zoneId)) {
                is ApiResult.Failure -> {
                    // On failure it emits null, so the screen can clear a status it showed before.
                    deviceStateFlow.emit(null)
                }
                is ApiResult.Success -> {
                    val data = result.value
                    val stateList = data.stateList
                    // When the call succeeds with a null or empty stateList, nothing is emitted,
                    // so collectors see no change at all. When the list has several states, only
                    // the first one is used.
                    if (!stateList.isNullOrEmpty()) {
                        deviceStateFlow.emit(stateList[0])
                    }
                }
            }
        }
    }

    /** Binds the device to [bindDeviceId] at its host. */
    fun requestBindSwitch(hostId: String, deviceId: String, deviceType: String, zoneId: String, bindDeviceId: String) {
        // The result of bindSwitch, whether it succeeded or failed, is emitted unchanged to
        // bindResultFlow.
        viewModelScope.launch { bindResultFlow.emit(deviceRepository.bindSwitch(hostId, deviceId, zoneId, bindDeviceId)) }
    }

    /** Takes the device's binding off at its host. */
    fun requestUnbind(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        // Only hostId and deviceId reach unbindSwitch. The result is emitted on unbindResultFlow.
        viewModelScope.launch { unbindResultFlow.emit(deviceRepository.unbindSwitch(hostId, deviceId)) }
    }
}
