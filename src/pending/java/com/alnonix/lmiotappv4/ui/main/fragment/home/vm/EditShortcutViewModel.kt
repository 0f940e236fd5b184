package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.HomeRepository

class EditShortcutViewModel(
    private val homeRepository: HomeRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Null is skipped, not cleared: the last host's shortcuts keep flowing.
     */
    val shortcutsFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            homeRepository.queryShortcut(it)
        }

    /**
     * No replay: signals emitted with no collector are lost.
     */
    val refreshSharedFlow = MutableSharedFlow<Unit>()

    var refreshFlow = refreshSharedFlow.asSharedFlow()
}
