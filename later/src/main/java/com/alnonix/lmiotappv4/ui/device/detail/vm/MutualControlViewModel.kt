/*
 * Runs a host's mutual control group commands: each method makes one repository call in
 * viewModelScope and emits its ApiResult on a shared flow that is exposed through
 * asRepositoryResultSharedFlow. Separately, groupsFlow observes a device list, and only after
 * groupTrigger holds a value. The result flows have no replay, so a result emitted while nothing
 * collects is lost.
 */
package com.alnonix.lmiotappv4.ui.device.detail.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.DeviceRepository
import result.ApiResult as RepositoryResult

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@HiltViewModel
class MutualControlViewModel @Inject constructor(private val repository: DeviceRepository) : ViewModel() {

    /**
     * While null, this holds groupsFlow back; each new non-null string switches groupsFlow to
     * repository.observeDevices for that string and cancels the previous observation, and setting
     * an equal string does not restart it.
     */
    val groupTrigger = MutableStateFlow<String?>(null)

    val groupsFlow: Flow<List<Device>> = groupTrigger.filterNotNull().flatMapLatest {
        repository.observeDevices(it)
    }


    val _saveGroup =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val saveResults =
        _saveGroup.asRepositoryResultSharedFlow()


    val _deleteGroup =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val deleteResults =
        _deleteGroup.asRepositoryResultSharedFlow()


    /**
     * Collectors get results by flow, not by name: the result of createGroup arrives on
     * loadResults, and the result of removeDevices arrives on toggleResults.
     */
    val _on =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val loadResults =
        _on.asRepositoryResultSharedFlow()


    val _off =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val toggleResults =
        _off.asRepositoryResultSharedFlow()


    /**
     * On success this flow carries the group list itself, while the other four result flows carry
     * Unit.
     */
    val _group =
        MutableSharedFlow<RepositoryResult<List<DeviceMutualControl.Group>>>()

    val groupResults =
        _group.asRepositoryResultSharedFlow()

    /** The host's mutual control groups, with their devices. */
    fun loadGroups(hostId: String) {
        viewModelScope.launch { _group.emit(repository.getMutualControlGroups(hostId)) }
    }

    /** A new group [groupId] named [name]; the activity then puts the devices in it. */
    fun createGroup(hostId: String, groupId: String, name: String) {
        viewModelScope.launch { _on.emit(repository.createMutualControlGroup(hostId, groupId, name)) }
    }

    /** Puts the devices [deviceIds] into the group. */
    fun saveGroup(hostId: String, groupId: String, deviceIds: List<String>) {
        viewModelScope.launch { _saveGroup.emit(repository.addMutualControlDevices(hostId, groupId, deviceIds)) }
    }

    fun deleteGroup(hostId: String, groupId: String) {
        // Deletion uses only the host and group ids, with no device list, unlike saveGroup and
        // removeDevices.
        viewModelScope.launch { _deleteGroup.emit(repository.deleteMutualControlGroup(hostId, groupId)) }
    }

    /** Takes the devices [deviceIds] out of the group. */
    fun removeDevices(hostId: String, groupId: String, deviceIds: List<String>) {
        viewModelScope.launch { _off.emit(repository.removeMutualControlDevices(hostId, groupId, deviceIds)) }
    }
}
