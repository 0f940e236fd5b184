package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.HostRepository

class HomeSettingsViewModel(
    private val hostRepository: HostRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Stays silent until a host id is set; switching ids cancels the previous host query.
     */
    val hostFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            hostRepository.queryCurrentHost(it)
        }
}
