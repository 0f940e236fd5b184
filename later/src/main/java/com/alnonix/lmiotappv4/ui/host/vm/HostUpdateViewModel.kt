/*
 * Tracks a host firmware update. startUpdate asks HostRepository to begin the update and reports
 * on completionResults whether that request succeeded, while checkHostUpdate reads the current
 * progress into updateProgress. checkHostUpdate is a suspend function, so the caller supplies the
 * coroutine, unlike startUpdate. Both flows have replay 0, so a screen must already be collecting
 * or the value is lost.
 */
package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository
import result.ApiResult

@HiltViewModel
class HostUpdateViewModel @Inject constructor(
    private val hostRepository: HostRepository
) : ViewModel() {

    private val updateRequests = MutableSharedFlow<ApiResult<HostUpdateProgressRecv>>(replay = 0)
    val updateProgress = updateRequests.asRepositoryResultSharedFlow()

    private val completionRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val completionResults = completionRequests.asRepositoryResultSharedFlow()

    /** Reads how far an update of the host has come (progress 0: none runs). */
    suspend fun checkHostUpdate(hostId: String) = updateRequests.emit(hostRepository.getHostUpdateProgress(hostId))

    /** Starts the host's firmware update; its steps come as the host's reports. */
    fun startUpdate(hostId: String) {
        viewModelScope.launch {
            // Only the start request's outcome is reported; its success payload is replaced by
            // Unit, and progress has to be polled through checkHostUpdate.
            completionRequests.emit(
                when (val result = hostRepository.updateHostVersion(hostId)) {
                    is ApiResult.Success -> ApiResult.Success(Unit)
                    is ApiResult.Failure -> ApiResult.Failure(null, result.error)
                }
            )
        }
    }
}
