package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Host
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import repository.HostRepository
import repository.MainRepository
import result.ApiResult

/**
 * Host data comes from two sources: a request/result pair and a live local database query.
 */
class FindHostViewModel(
    private val mainRepository: MainRepository,
    private val hostRepository: HostRepository
) : ViewModel() {
    private val hostsRequest: MutableSharedFlow<ApiResult<List<Host>>> = d0_2.b(0, 7)
    val hostsResult: SharedFlow<ApiResult<List<Host>>> = hostsRequest.asRepositoryResultSharedFlow()
    /**
     * Reads the host table directly, so it reflects stored rows whether or not a request result
     * was emitted.
     */
    val hosts: Flow<List<Host>> = hostRepository.database.hostDao().getAllHosts()
}
