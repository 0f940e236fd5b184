/*
 * Backs the area settings screen. Setting selectedHostId makes hosts observe that host's areas,
 * kept only where parentId equals Area.PRIMARY_AREA_PARENT_ID. A new id cancels the previous
 * query. saveArea emits the repository's result on saveResults.
 */
package com.alnonix.lmiotappv4.ui.area.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.model.Area
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.map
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
@HiltViewModel
class AreaSettingsViewModel @Inject constructor(
    private val repository: AreaRepository,
) : ViewModel() {

    /**
     * Null until set, so hosts emits nothing before a host is chosen; assigning an equal id does
     * not restart the query.
     */
    val selectedHostId = MutableStateFlow<String?>(null)

    @OptIn(ExperimentalCoroutinesApi::class)
    val hosts = selectedHostId
        .filterNotNull()
        .flatMapLatest { id ->
            // the floors, which a room is put on
            repository.database.areaDao().observeByHost(id).map { areas -> areas.filter { it.parentId == Area.PRIMARY_AREA_PARENT_ID } }
        }

    private val _saveResults = MutableSharedFlow<ApiResult<Unit>>()
    val saveResults = _saveResults.asRepositoryResultSharedFlow()

    val actionResults = MutableSharedFlow<ApiResult<Unit>>().asRepositoryResultSharedFlow()

    /**
     * The emit suspends until current collectors receive the result; with none, the result is
     * dropped.
     */
    suspend fun saveArea(hostId: String, area: Area) = _saveResults.emit(repository.saveArea(hostId, area))
}
