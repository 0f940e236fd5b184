/*
 * Holds the host repository and the shared flows that the user screens read results from. Each
 * private MutableSharedFlow is exposed through asRepositoryResultSharedFlow. The exception is
 * errorSource, which stays public so callers can emit into it, while errorReader exposes it
 * through asSharedFlow.
 */
package com.alnonix.lmiotappv4.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import repository.HostRepository
import result.ApiResult
import javax.inject.Inject

@HiltViewModel
class HostUsersViewModel @Inject constructor(
    val hostRepository: HostRepository,
) : ViewModel() {

    private val usersSource = MutableSharedFlow<ApiResult<HostUserList.Recv>>()
    val usersFlow = usersSource.asRepositoryResultSharedFlow()

    private val countSource = MutableSharedFlow<ApiResult<Int>>()
    val countFlow = countSource.asRepositoryResultSharedFlow()

    private val resultSource = MutableSharedFlow<ApiResult<Int>>()
    val resultFlow = resultSource.asRepositoryResultSharedFlow()

    private val completionSource = MutableSharedFlow<ApiResult<Unit>>()
    val completionFlow = completionSource.asRepositoryResultSharedFlow()

    /**
     * HostUsersCreateActivity emits the create result into this flow. No replay is set, so emit
     * waits for current subscribers, and a value emitted with no subscribers is dropped.
     */
    val errorSource = MutableSharedFlow<ApiResult<Unit>>()
    val errorReader = errorSource.asSharedFlow()

    /**
     * Emits the repository result into usersSource, which keeps no replay of its own.
     */
    fun getUsers(hostId: String) {
        viewModelScope.launch {
            usersSource.emit(hostRepository.getHostUsers(hostId))
        }
    }
}
