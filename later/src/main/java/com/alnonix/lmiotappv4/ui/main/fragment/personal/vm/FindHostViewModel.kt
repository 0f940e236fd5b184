package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Host
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import repository.HostRepository
import repository.MainRepository
import result.ApiResult

/**
 * Host data comes from two sources: a request/result pair and a live local database query.
 */
@HiltViewModel
class FindHostViewModel @Inject constructor(
    private val mainRepository: MainRepository,
    private val hostRepository: HostRepository
) : ViewModel() {
    private val hostsRequest: MutableSharedFlow<ApiResult<List<Host>>> = MutableSharedFlow()
    val hostsResult: SharedFlow<ApiResult<List<Host>>> = hostsRequest.asRepositoryResultSharedFlow()
    /**
     * Reads the host table directly, so it reflects stored rows whether or not a request result
     * was emitted.
     */
    val hosts: Flow<List<Host>> = hostRepository.database.hostDao().getAllHosts()

    /** The hosts the cloud lists for the user, into [hostsResult]. */
    suspend fun loadHosts() {
        hostsRequest.emit(mainRepository.fetchHostList())
    }

    /** Keeps a host found at the cloud in the local host list (which [hosts] then shows). */
    fun syncHost(host: Host) {
        viewModelScope.launch { hostRepository.database.hostDao().insert(listOf(host)) }
    }
}
