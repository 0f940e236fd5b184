package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository
import result.ApiResult

class HostReadAttrTimeoutSettingsViewModel(
    private val repository: HostRepository
) : ViewModel() {

    /**
     * A successful result may carry a null payload, so collectors must handle a null Recv.
     */
    private val readTimeoutRequests =
        MutableSharedFlow<ApiResult<HostReadAttributeTimeoutGet.Recv?>>(replay = 0)
    val readTimeoutResults = readTimeoutRequests.asRepositoryResultSharedFlow()

    /**
     * With replay 0, a reset result emitted before collection starts is lost.
     */
    private val resetRequests =
        MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val resetResults = resetRequests.asRepositoryResultSharedFlow()
}
