package com.alnonix.lmiotappv4.ui.device.add.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import common.ApiResult
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository

class DeviceHostAddViewModel(private val hostRepository: HostRepository) : ViewModel() {

    /**
     * With no replay and no buffer, results emitted while nothing collects are dropped, not kept
     * for a later collector.
     */
    private val resultEvents = MutableSharedFlow<ApiResult<Boolean>>()
    val results = resultEvents.asRepositoryResultSharedFlow()

}
