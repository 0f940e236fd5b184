package com.alnonix.lmiotappv4.ui.qr

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.DeviceRepository
import repository.HostRepository
import result.RepositoryResult

/**
 * Each MutableSharedFlow here has no replay or buffer, so a result emitted while nothing collects
 * the paired flow is dropped.
 */
class QrScanViewModel(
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
}
