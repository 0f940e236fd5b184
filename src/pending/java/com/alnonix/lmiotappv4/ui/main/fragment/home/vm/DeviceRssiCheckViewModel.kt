package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.DeviceRepository

class DeviceRssiCheckViewModel(
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * No query runs until a host id is set; each new id cancels the previous query.
     */
    val devicesFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            deviceRepository.queryDevices(it)
        }
}
