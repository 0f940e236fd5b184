/*
 * Streams a host's home-page shortcuts once the screen sets hostIdState, and saves an edited list
 * before signalling the screen to refresh. saveShortcutItems runs in viewModelScope, so both the
 * save and the signal are cancelled along with the view model.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.model.HomeItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.HomeRepository

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class EditShortcutViewModel @Inject constructor(
    private val homeRepository: HomeRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    val shortcutsFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            homeRepository.queryShortcut(it)
        }

    val refreshSharedFlow = MutableSharedFlow<Unit>()

    var refreshFlow = refreshSharedFlow.asSharedFlow()

    /** The host's home page becomes [items], in their order; then the screen is told. */
    fun saveShortcutItems(hostId: String, items: List<HomeItem>) {
        viewModelScope.launch {
            homeRepository.saveShortcuts(hostId, items)
            // Emitted only after saveShortcuts returns; the shared flow keeps no replay, so a
            // collector must already be subscribed to receive it.
            refreshSharedFlow.emit(Unit)
        }
    }
}
