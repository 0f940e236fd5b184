package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository
import result.ApiResult

class HostUpdateViewModel(
    private val hostRepository: HostRepository
) : ViewModel() {

    /**
     * Progress messages reach only collectors that are active when they are emitted. A late
     * subscriber starts from the next message.
     */
    private val updateRequests = MutableSharedFlow<ApiResult<HostUpdateProgressRecv?>>(replay = 0)
    val updateProgress = updateRequests.asRepositoryResultSharedFlow()

    private val completionRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val completionResults = completionRequests.asRepositoryResultSharedFlow()
}
