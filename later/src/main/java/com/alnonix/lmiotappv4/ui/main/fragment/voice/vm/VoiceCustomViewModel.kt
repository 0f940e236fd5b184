/*
 * Lists a host's voice commands and lets callers update or delete one. The list appears only after
 * hostIdFlow is set, and unlike the add screen's model, the writes suspend, so the caller picks
 * the coroutine scope.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.voice.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.model.Voice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.VoiceRepository

@HiltViewModel
class VoiceCustomViewModel @Inject constructor(
    private val voiceRepository: VoiceRepository
) : ViewModel() {

    // Nothing is loaded until a host id has been set
    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * There is no empty-id check here, so an empty string is passed to the query as it is.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val voicesFlow: Flow<List<Voice>> =
        hostIdFlow.filterNotNull().flatMapLatest { hostId ->
            voiceRepository.database.voiceDao().getVoicesByHostId(hostId)
        }

    /** Saves the command's change (its switch); [voicesFlow] then shows it. */
    suspend fun updateVoice(voice: Voice) = voiceRepository.database.voiceDao().update(voice)

    /**
     * The caller's coroutine waits until the delete completes.
     */
    suspend fun deleteVoice(voice: Voice) = voiceRepository.database.voiceDao().delete(voice)
}
