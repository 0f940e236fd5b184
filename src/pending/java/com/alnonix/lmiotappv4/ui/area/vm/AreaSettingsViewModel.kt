package com.alnonix.lmiotappv4.ui.area.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.AreaRepository
import result.ApiResult

/**
 * 区域设置屏 VM：随 [selectedHostId] 自动刷新。
 */
class AreaSettingsViewModel(
    private val repository: AreaRepository,
) : ViewModel() {

    /**
     * Null means no host has been chosen yet, and hosts stays silent until one is set.
     */
    val selectedHostId = MutableStateFlow<String?>(null)

    /**
     * Each new id cancels the prior host's area query. Setting the same id again keeps the running
     * one.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val hosts = selectedHostId
        .filterNotNull()
        .flatMapLatest { id ->
            repository.database.areaDao().observeByHost(id)
        }

    private val _refreshSignal = MutableSharedFlow<ApiResult<Unit>>()
    val refreshResults = _refreshSignal.asRepositoryResultSharedFlow()

    val actionResults = MutableSharedFlow<ApiResult<Unit>>().asRepositoryResultSharedFlow()
}
