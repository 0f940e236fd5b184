package com.alnonix.lmiotappv4.ui.device.group

import androidx.lifecycle.ViewModel
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.DeviceGroupRepository
import repository.DeviceRepository
import result.ApiResult

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class DeviceGroupViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val deviceGroupRepository: DeviceGroupRepository,
) : ViewModel() {

    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * Nothing is fetched until hostIdFlow holds a non-null value, and a newer query cancels
     * collection of the previous query's device list.
     */
    val devicesByQuery = hostIdFlow.filterNotNull().flatMapLatest { query ->
        deviceRepository.searchDevices(query)
    }

    /**
     * There is no replay or buffer here, so a save result emitted while nothing collects
     * groupSaveEvents is lost, and emit waits until current collectors take it.
     */
    private val _groupSaveEvents = MutableSharedFlow<ApiResult<Unit>>()

    val groupSaveEvents = _groupSaveEvents.asSharedFlow()

    /**
     * 保存设备组数据
     * @param groupId 设备组 ID
     */
    fun saveDeviceGroup(
        pictureUrl: String?,
        groupId: String,
        groupName: String,
        devicesId: ArrayList<String>?,
    ) {
        // Clearing the ViewModel cancels a pending save here, and its result is then never
        // emitted.
        viewModelScope.launch {
            _groupSaveEvents.emit(
                deviceGroupRepository.save(
                    pictureUrl = pictureUrl,
                    groupId = groupId,
                    groupName = groupName,
                    deviceGroupList = devicesId
                )
            )
        }
    }

    private val _deleteEvents = MutableSharedFlow<ApiResult<Unit>>()

    val deleteEventsFlow = _deleteEvents.asRepositoryResultSharedFlow()

    private val _renameEvents = MutableSharedFlow<ApiResult<Unit>>()

    val renameEventsFlow = _renameEvents.asRepositoryResultSharedFlow()

    private val _addDevicesEvents = MutableSharedFlow<ApiResult<Unit>>()

    val addDevicesEventsFlow = _addDevicesEvents.asRepositoryResultSharedFlow()

    private val _removeDevicesEvents = MutableSharedFlow<ApiResult<Unit>>()

    val removeDevicesEventsFlow = _removeDevicesEvents.asRepositoryResultSharedFlow()

    private val _dissolveGroupEvents = MutableSharedFlow<ApiResult<Unit>>()

    val dissolveGroupEventsFlow = _dissolveGroupEvents.asRepositoryResultSharedFlow()

    private val _dissolveEvents = MutableSharedFlow<ApiResult<Unit>>()

    val dissolveEventsFlow = _dissolveEvents.asRepositoryResultSharedFlow()

    /** The host's devices, which groups are made of. */
    val deviceListEventsFlow = devicesByQuery

    /** The host's groups, each with its devices' ids; the last list again when a fetch fails. */
    private val _groupLists = MutableSharedFlow<Map<GroupGet.Group, List<String>>>(replay = 1)

    val groupSaveEventsFlow = _groupLists.asSharedFlow()

    suspend fun fetchGroups(hostId: String) {
        val result = deviceGroupRepository.getGroups(hostId)
        _groupLists.emit(
            if (result is ApiResult.Success) result.data.groupBy { it.id }.values.associate { entries ->
                entries.first() to entries.mapNotNull { it.deviceId }
            } else _groupLists.replayCache.firstOrNull().orEmpty()
        )
    }

    /** Puts devices into a group; a group id not in use makes a new group of that name. */
    suspend fun addDevices(hostId: String, groupId: String, groupName: String, devicesId: List<String>) =
        _addDevicesEvents.emit(deviceGroupRepository.save(null, groupId, groupName, devicesId, hostId))

    /** Takes devices out of a group, one request each; the first failure ends it. Then the list is fetched again. */
    suspend fun removeDevices(hostId: String, groupId: String, devicesId: List<String>) {
        var result: ApiResult<Unit> = ApiResult.Success(Unit)
        for (id in devicesId) {
            result = deviceGroupRepository.removeDevice(hostId, groupId, id)
            if (result is ApiResult.Failure) break
        }
        _removeDevicesEvents.emit(result)
        fetchGroups(hostId)
    }

    suspend fun deleteGroup(hostId: String, group: GroupGet.Group) =
        _deleteEvents.emit(deviceGroupRepository.deleteGroup(hostId, group.id, group.zigbeeMac.orEmpty()))

    suspend fun deleteAllGroups(hostId: String) = _dissolveEvents.emit(deviceGroupRepository.deleteAllGroups(hostId))

    /** Switches the group's devices on or off at the host ([state] "on" or "off"). */
    suspend fun setGroupSwitch(hostId: String, groupId: String, zigbeeMac: String?, state: String) =
        _dissolveGroupEvents.emit(deviceGroupRepository.executeGroup(hostId, groupId, zigbeeMac.orEmpty(), state))
}
