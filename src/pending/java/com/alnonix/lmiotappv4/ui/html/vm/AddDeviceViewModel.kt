package com.alnonix.lmiotappv4.ui.html.vm

import android.app.Application

import androidx.lifecycle.ViewModel

import com.google.android.gms.internal.mlkit_common.SharedFlows
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd

import dd.ReadOnlySharedFlow

import f8.DeviceRepository
import f8.Repository

import y7.ApiResult

/**
 * Each state is held twice: a mutable flow that the view model writes to, and a ReadOnlySharedFlow
 * wrapper for collectors to read from.
 */
class AddDeviceViewModel(
    val application: Application,
    val repository: Repository,
    val deviceRepository: DeviceRepository
) : ViewModel() {

    // Replays the latest status to new collectors
    val addStatusFlow = SharedFlows.mutableFlow<Int>(1)
    val addStatus = ReadOnlySharedFlow(addStatusFlow)
    /**
     * Unlike addStatusFlow, these flows are created without a replay count.
     */
    val progressFlow = SharedFlows.mutableFlow<ApiResult<Any?>>()
    val progress = ReadOnlySharedFlow(progressFlow)
    val errorFlow = SharedFlows.mutableFlow<ApiResult<Nothing?>>()
    val error = ReadOnlySharedFlow(errorFlow)

    val resultFlow = SharedFlows.mutableFlow<ApiResult<Any?>>()
    val result = ReadOnlySharedFlow(resultFlow)

    val wifiAddFlow =
        SharedFlows.mutableFlow<ApiResult<com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd.Recv>>()
    val wifiAddEvents = wifiAddFlow.asRepositoryResultSharedFlow()

    val scanFlow = SharedFlows.mutableFlow<ApiResult<Unit>>()
    val scanEvents = scanFlow.asRepositoryResultSharedFlow()
    /**
     * This is a plain property, not a flow, so changing it notifies no collector.
     */
    var pendingName = ""
}
