package com.alnonix.lmiotappv4.ui.scene

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Scene
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import repository.SceneRepository
import result.RepositoryResult

class SceneListViewModel(
    val sceneRepository: SceneRepository,
) : ViewModel() {
    val searchTextState = MutableStateFlow<String?>(null)
    /**
     * replay = 1 gives a late collector of sceneListFlow the last search text. Nothing is listed
     * until some text has been emitted here.
     */
    val searchTextChannel = MutableSharedFlow<String>(replay = 1)
    /**
     * searchTextState is passed to the repository, while searchTextChannel filters names locally.
     * flatMapLatest restarts the inner flows whenever either one changes.
     */
    val sceneListFlow = searchTextChannel.asSharedFlow().flatMapLatest { t1 ->
        searchTextState.asSharedFlow().flatMapLatest { t2 ->
            sceneRepository.getSceneListFlow(t2).flatMapLatest {
                // Keeps the scenes whose name contains the search text
                flow { emit(it.filter { scene -> scene.name?.contains(t1) == true }) }
            }
        }
    }
    val sceneListChannel = MutableSharedFlow<RepositoryResult<List<Scene>>>()
    val sceneListResult = sceneListChannel.asRepositoryResultSharedFlow()
    val errorChannel = MutableSharedFlow<RepositoryResult<String>>()
    val errorResult = errorChannel.asRepositoryResultSharedFlow()
}
