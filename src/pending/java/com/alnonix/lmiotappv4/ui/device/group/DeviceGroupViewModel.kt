package com.alnonix.lmiotappv4.ui.device.group

import androidx.lifecycle.ViewModel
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

class DeviceGroupViewModel(
    private val deviceRepository: DeviceRepository,
    private val deviceGroupRepository: DeviceGroupRepository,
) : ViewModel() {

    val searchQuery = MutableStateFlow<String?>(null)

    /**
     * Nothing is fetched until searchQuery holds a non-null value, and a newer query cancels
     * collection of the previous query's device list.
     */
    val devicesByQuery = searchQuery.filterNotNull().flatMapLatest { query ->
        deviceRepository.getDeviceList(query)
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

    val dissolveGroupEventsFlow = MutableSharedFlow<ApiResult<Unit>>().asRepositoryResultSharedFlow()

    private val _dissolveEvents = MutableSharedFlow<ApiResult<Unit>>()

    val dissolveEventsFlow = _dissolveEvents.asRepositoryResultSharedFlow()
}
