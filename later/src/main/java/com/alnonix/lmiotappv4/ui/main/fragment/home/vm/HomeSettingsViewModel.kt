/*
 * Streams the current host record for the id the screen sets, and saves edited host settings
 * through HostRepository.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.model.Host
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.HostRepository

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class HomeSettingsViewModel @Inject constructor(
    private val hostRepository: HostRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Waits for a non-null id; each new id cancels the previous host query, while setting the same
     * id again is ignored by the StateFlow.
     */
    val hostFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            hostRepository.queryCurrentHost(it)
        }

    /** Stores the host's changed settings (its home name). */
    suspend fun saveHost(host: Host) = hostRepository.saveHost(host)
}
