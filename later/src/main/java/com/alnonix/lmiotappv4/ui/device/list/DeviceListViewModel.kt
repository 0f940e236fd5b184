/*
 * Shows one host's devices, filtered by a search text. Callers set hostIdFlow and call
 * searchDevices, and pagedDevices combines the two. refreshDevices reloads from the host and
 * reports through refreshEventsFlow, while the list itself keeps following the repository's
 * searchDevices flow.
 */
package com.alnonix.lmiotappv4.ui.device.list

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import repository.DeviceRepository
import result.ApiResult

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceListViewModel @Inject constructor(
    private val repository: DeviceRepository,
) : ViewModel() {

    /**
     * Null until a host is chosen, and pagedDevices emits nothing while it is null.
     */
    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * Keeps the latest search text (replay 1), so a late collector still gets it. Until a text
     * arrives, pagedDevices emits nothing.
     */
    private val pageRequests = MutableSharedFlow<String?>(replay = 1)

    // The latest search text filters the device list of the current query
    val pagedDevices = pageRequests.filterNotNull().flatMapLatest {
        // A new search text restarts this whole inner chain, and a new host id restarts the
        // repository search. For example, text "lamp" keeps "Desk Lamp" and drops "Fan".
        hostIdFlow.filterNotNull().flatMapLatest { query ->
            repository.searchDevices(query).flatMapLatest { devices ->
                flow { emit(devices.filter { device -> device.deviceName.contains(it, ignoreCase = true) }) }
            }
        }
    }

    /**
     * With no replay, a refresh result emitted while nobody collects is dropped.
     */
    private val _refreshEvents = MutableSharedFlow<ApiResult<Unit>>()

    val refreshEventsFlow = _refreshEvents.asRepositoryResultSharedFlow()

    private val _errorEvents = MutableSharedFlow<ApiResult<Unit>>()

    val errorEventsFlow = _errorEvents.asRepositoryResultSharedFlow()

    /** The search text the device names are matched against. */
    suspend fun searchDevices(text: String) = pageRequests.emit(text)

    /** Asks the host for its devices again; the list follows the stored devices. */
    suspend fun refreshDevices(hostId: String) =
        _refreshEvents.emit(repository.loadDevices(hostId).let { if (it is ApiResult.Failure) ApiResult.Failure(null, it.error) else ApiResult.Success(Unit) })
}
