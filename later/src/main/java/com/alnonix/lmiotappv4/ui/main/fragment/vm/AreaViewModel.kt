/*
 * Groups a keyword's areas into display sections and reports area removals. Each value of
 * keywordFlow restarts the repository query through transformLatest. Each list the query yields is
 * grouped by parentId into areasCache, then flattened into sections, and a copy of sections is
 * emitted. removeArea waits for the repository's result and emits it into areaRequests, which
 * areaResults reads.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.data.area.AreaSection
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Area
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.transformLatest
import repository.AreaRepository
import result.ApiResult
import javax.inject.Inject

@HiltViewModel
class AreaViewModel @Inject constructor(repository: AreaRepository) : ViewModel() {

    private val repository: AreaRepository = repository

    private val keywordFlow = MutableStateFlow<String?>(null)
    /**
     * Holds secondary areas keyed by parentId. It is rebuilt from scratch for every list, so areas
     * missing from a newer list do not linger.
     */
    private val areasCache = hashMapOf<String, ArrayList<Area>>()

    /**
     * 分区
     * */
    val sections = arrayListOf<AreaSection>()

    // Each new keyword replaces the previous repository query; each list of areas becomes the
    // sections: a primary area's header, then its secondary areas.
    @OptIn(ExperimentalCoroutinesApi::class)
    val areasByKeyword = keywordFlow.asStateFlow().transformLatest { keyword ->
        currentCoroutineContext().ensureActive()
        // collect keeps this block alive for every list the repository yields, until
        // transformLatest cancels it on a new keyword.
        repository.getAreaList(keyword).collect { areas ->
            areasCache.clear()
            // For example, area A (primary) plus B and C whose parentId is A.id give areasCache
            // {A.id: [B, C]}.
            areas.filter { it.parentId != Area.PRIMARY_AREA_PARENT_ID }
                .forEach { areasCache.getOrPut(it.parentId) { arrayListOf() }.add(it) }
            // sections is a public list reused across emissions, so it is emptied before each
            // refill.
            sections.clear()
            areas.filter { it.parentId == Area.PRIMARY_AREA_PARENT_ID }.forEach { primary ->
                sections.add(AreaSection(true, primary.name, primary))
                // A primary area with no children adds only its header, and a secondary area whose
                // parentId matches no primary in this list never reaches sections.
                areasCache[primary.id]?.forEach { sections.add(AreaSection(area = it)) }
            }
            // A copy is emitted so that clearing sections on the next list does not change a list
            // a collector already holds.
            emit(ArrayList(sections))
        }
    }

    private val sectionRequests = MutableSharedFlow<ApiResult<Unit>>()
    val sectionResults = sectionRequests.asRepositoryResultSharedFlow()

    private val areaRequests = MutableSharedFlow<ApiResult<Unit>>()
    val areaResults = areaRequests.asRepositoryResultSharedFlow()

    /** Deletes the room at its host; the outcome arrives on areaResults. */
    suspend fun removeArea(area: Area) = areaRequests.emit(repository.removeArea(area.hostId, area.id))
}
