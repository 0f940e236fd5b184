/*
 * Loads and saves a host's read-attribute timeout setting through the repository. Each public
 * method launches in viewModelScope, waits for one repository call and emits the outcome on its
 * own shared flow, so screens collect readTimeoutResults or resetResults to see the answer.
 */
package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository
import result.ApiResult

@HiltViewModel
class HostReadAttrTimeoutSettingsViewModel @Inject constructor(
    private val repository: HostRepository
) : ViewModel() {

    /**
     * A successful result may carry a null payload, so collectors must handle a null Recv.
     */
    private val readTimeoutRequests =
        MutableSharedFlow<ApiResult<HostReadAttributeTimeoutGet.recv>>(replay = 0)
    val readTimeoutResults = readTimeoutRequests.asRepositoryResultSharedFlow()

    /**
     * With replay 0, a reset result emitted before collection starts is lost.
     */
    private val resetRequests =
        MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val resetResults = resetRequests.asRepositoryResultSharedFlow()

    fun loadReadAttrTimeout(hostId: String) {
        // The repository result is emitted as it is, whether success or failure.
        viewModelScope.launch { readTimeoutRequests.emit(repository.getReadAttributeTimeout(hostId)) }
    }

    /**
     * on and count reach the repository unchanged; nothing here checks their range.
     */
    fun saveReadAttrTimeout(hostId: String, on: Boolean, count: Int) {
        viewModelScope.launch {
            // Only whether the write worked is kept: success becomes Success(Unit), and failure
            // keeps its error with null data.
            resetRequests.emit(
                when (val result = repository.setReadAttributeTimeout(hostId, on, count)) {
                    is ApiResult.Success -> ApiResult.Success(Unit)
                    is ApiResult.Failure -> ApiResult.Failure(null, result.error)
                }
            )
        }
    }
}
