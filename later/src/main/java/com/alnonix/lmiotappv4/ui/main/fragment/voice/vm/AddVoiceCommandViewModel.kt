/*
 * Keeps a host's scenes and voice commands in flows and loads, inserts or updates single voice
 * commands through the voice DAO. Nothing flows until hostIdFlow gets a non-null id, so callers
 * set it before collecting scenesFlow or voicesFlow. Changing the id makes both flows switch to
 * the new host's queries. Each write or lookup runs in viewModelScope and returns nothing; a
 * loaded command reaches observers only through refreshEventsView.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.voice.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.model.Voice
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import repository.SceneRepository
import repository.VoiceRepository

@HiltViewModel
class AddVoiceCommandViewModel @Inject constructor(
    private val sceneRepository: SceneRepository,
    private val voiceRepository: VoiceRepository
) : ViewModel() {

    // Nothing is loaded until a host id has been set
    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest cancels the previous host's query when the id changes; an empty id emits one
     * empty list and never reaches the repository.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val scenesFlow: Flow<List<Scene>> =
        hostIdFlow.filterNotNull().flatMapLatest { hostId ->
            if (hostId.isEmpty()) flow<List<Scene>> { emit(ArrayList()) }
            else sceneRepository.getScenesByHostId(hostId)
        }

    /**
     * Same switching as scenesFlow, but the voices are read straight from the DAO.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val voicesFlow: Flow<List<Voice>> =
        hostIdFlow.filterNotNull().flatMapLatest { hostId ->
            if (hostId.isEmpty()) flow<List<Voice>> { emit(emptyList()) }
            else voiceRepository.database.voiceDao().getVoicesByHostId(hostId)
        }

    private val _refreshEvents = MutableSharedFlow<Unit>()

    val refreshEvents = _refreshEvents.asSharedFlow()

    /** The command being edited, once loaded (null until then). */
    private val voiceFlow = MutableStateFlow<Voice?>(null)
    val refreshEventsView: Flow<Voice?> = voiceFlow

    /**
     * The lookup result is not returned; observers of refreshEventsView see null until it
     * completes.
     */
    fun loadVoice(entityId: Int) {
        viewModelScope.launch { voiceFlow.value = voiceRepository.database.voiceDao().findById(entityId) }
    }

    /** Saves a new command; [voicesFlow] then shows it. */
    fun addVoice(voice: Voice) {
        viewModelScope.launch { voiceRepository.database.voiceDao().insert(voice) }
    }

    fun updateVoice(voice: Voice) {
        // The update runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it finishes.
        viewModelScope.launch { voiceRepository.database.voiceDao().update(voice) }
    }
}
