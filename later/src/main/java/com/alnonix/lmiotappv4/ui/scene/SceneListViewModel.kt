/*
 * Holds the scene list screen's state: a filtered scene list plus result streams for reloading,
 * running, renaming and deleting scenes. sceneListFlow nests flatMapLatest over the match text,
 * the keyword and the host id, so a new value in any of them cancels the old database query and
 * starts a new one. Actions call SceneRepository in viewModelScope and emit its results on
 * channels without replay. A renamed or deleted scene triggers a reload, and the stored scenes
 * then reach the list through the database query.
 */
package com.alnonix.lmiotappv4.ui.scene

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Scene
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import repository.SceneRepository
import result.ApiResult as RepositoryResult

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SceneListViewModel @Inject constructor(
    val sceneRepository: SceneRepository,
) : ViewModel() {
    val searchTextState = MutableStateFlow<String?>(null)
    /**
     * Replay of 1 lets a collector that subscribes later still get the last match text; until
     * matchScene is first called, sceneListFlow emits nothing.
     */
    val searchTextChannel = MutableSharedFlow<String>(replay = 1)
    /**
     * Example: with keyword null and match text "Bed", the DAO is asked for host scenes by "", and
     * only names containing "Bed" are kept; contains is case-sensitive, so "bedroom" is dropped.
     */
    val sceneListFlow = searchTextChannel.asSharedFlow().flatMapLatest { matchText ->
        searchTextState.asSharedFlow().flatMapLatest { keyword ->
            hostIdFlow.filterNotNull().flatMapLatest { sceneRepository.database.sceneDao().searchByName(it, keyword.orEmpty()) }.flatMapLatest {
                // Keeps the scenes whose name contains the search text
                flow { emit(it.filter { scene -> scene.name.contains(matchText) }) }
            }
        }
    }
    /**
     * These flows have no replay, so a result emitted while nothing collects is lost.
     */
    val sceneListChannel = MutableSharedFlow<RepositoryResult<List<Scene>>>()
    val sceneListResult = sceneListChannel.asRepositoryResultSharedFlow()
    val errorChannel = MutableSharedFlow<RepositoryResult<String>>()
    val errorResult = errorChannel.asRepositoryResultSharedFlow()

    /** The host whose scenes are listed. */
    val hostIdFlow = MutableStateFlow<String?>(null)

    fun matchScene(text: String) {
        searchTextChannel.tryEmit(text)
    }

    /** Asks the host for its scenes again; the list follows the stored scenes. */
    fun requestHostList() {
        // With no host chosen yet there is nothing to reload.
        val hostId = hostIdFlow.value ?: return
        viewModelScope.launch { sceneListChannel.emit(sceneRepository.loadScenes(hostId)) }
    }

    /** Runs the scene; its id comes back on errorResult. */
    fun runScene(scene: Scene) {
        // Success and failure both go out on errorChannel.
        viewModelScope.launch { errorChannel.emit(sceneRepository.runScene(scene.hostId, scene.id)) }
    }

    fun renameScene(scene: Scene, name: String) {
        viewModelScope.launch { afterChange(sceneRepository.renameScene(scene.hostId, scene.id, name)) }
    }

    fun deleteScene(scene: Scene) {
        viewModelScope.launch { afterChange(sceneRepository.removeScene(scene.hostId, scene.id)) }
    }

    /** A refused change is told; the scenes are fetched again either way. */
    private suspend fun afterChange(result: RepositoryResult<String>) {
        if (result is RepositoryResult.Failure) errorChannel.emit(result)
        // Runs after a success too; the reload starts in a new coroutine and is not awaited.
        requestHostList()
    }
}
