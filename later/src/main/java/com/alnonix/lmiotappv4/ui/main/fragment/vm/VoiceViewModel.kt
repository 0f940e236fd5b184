/*
 * Searches devices and scenes with one shared keyword, and pairs private request flows with public
 * result flows for device, scene, voice and command outcomes. search sets keywordFlow, which
 * deviceSearch and sceneSearch both read, so one call restarts both repository queries.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import repository.DeviceRepository
import repository.SceneRepository
import repository.VoiceRepository
import result.ApiResult
import javax.inject.Inject

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class VoiceViewModel @Inject constructor(
    voiceRepository: VoiceRepository,
    sceneRepository: SceneRepository,
    deviceRepository: DeviceRepository
) : ViewModel() {

    private val voiceRepository = voiceRepository
    private val sceneRepository = sceneRepository
    private val deviceRepository = deviceRepository


    /**
     * Keyword strings emitted here reach deviceKeywordState, separately from keywordFlow.
     */
    private val deviceKeywordRequests = MutableSharedFlow<String>()
    val deviceKeywordState = deviceKeywordRequests.asSharedFlow()

    private val deviceRequests = MutableSharedFlow<ApiResult<String>>()
    val deviceResults = deviceRequests.asRepositoryResultSharedFlow()

    private val sceneRequests = MutableSharedFlow<ApiResult<String>>()
    val sceneResults = sceneRequests.asRepositoryResultSharedFlow()

    private val voiceRequests = MutableSharedFlow<ApiResult<String>>()
    val voiceResults = voiceRequests.asRepositoryResultSharedFlow()

    private val commandRequests = MutableSharedFlow<ApiResult<String>>()
    val commandResults = commandRequests.asRepositoryResultSharedFlow()

    /**
     * The flow starts at null, so every new collector first runs a query with a null keyword.
     * Setting a value equal to the current one emits nothing, so repeating a keyword does not
     * rerun the search.
     */
    private val keywordFlow = MutableStateFlow<String?>(null)

    // Each new keyword replaces the previous query and emits all of its results.
    val deviceSearch = keywordFlow.asStateFlow().transformLatest { keyword ->
        emitAll(deviceRepository.getDeviceList(keyword))
    }
    /**
     * The transformed flow is cold, so each collector of deviceSearch or sceneSearch starts its
     * own repository query.
     */
    val sceneSearch = keywordFlow.asStateFlow().transformLatest { keyword ->
        emitAll(sceneRepository.getSceneList(keyword))
    }

    /** What was said: the devices and scenes it names are searched. */
    fun search(keyword: String?) {
        // Passing null here is allowed and is forwarded to both repository list calls.
        keywordFlow.value = keyword
    }
}
