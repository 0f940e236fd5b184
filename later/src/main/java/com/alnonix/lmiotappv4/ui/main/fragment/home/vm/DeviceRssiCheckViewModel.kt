/*
 * Turns a host id set by the screen into a stream of that host's devices, and writes a checked
 * device list back through the repository's DAO.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.model.Device
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.DeviceRepository

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceRssiCheckViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    val hostIdState: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Nothing is emitted while hostIdState is null; a new id cancels the previous host's query and
     * switches to the new one.
     */
    val devicesFlow = hostIdState
        .filterNotNull()
        .flatMapLatest {
            deviceRepository.queryDevices(it)
        }

    /** Stores the host's devices as the check read them. */
    suspend fun saveDevices(hostId: String, devices: List<Device>) = deviceRepository.database.roomDao().replaceAll(hostId, devices)
}
