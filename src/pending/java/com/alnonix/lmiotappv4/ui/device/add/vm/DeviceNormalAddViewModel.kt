package com.alnonix.lmiotappv4.ui.device.add.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd
import common.ApiResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.AreaRepository
import repository.DeviceRepository
import repository.HomeRepository

class DeviceNormalAddViewModel(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val homeRepository: HomeRepository
) : ViewModel() {

    val queryState = MutableStateFlow<DeviceAdd.Recv?>(null)
    /**
     * Null values are skipped, and each new query cancels the flow started for the previous one.
     */
    val deviceSearchResults = queryState.filterNotNull().flatMapLatest {
        channelFlow<DeviceAdd.Recv> {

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
}
