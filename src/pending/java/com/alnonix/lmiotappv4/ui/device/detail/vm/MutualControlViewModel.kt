package com.alnonix.lmiotappv4.ui.device.detail.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.DeviceRepository
import result.RepositoryResult

class MutualControlViewModel(private val repository: DeviceRepository) : ViewModel() {

    /**
     * Null until a group id is set. Setting the same id again is ignored, and a different id
     * restarts groupsFlow.
     */
    val groupTrigger = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest drops the previous id's device subscription when a new id arrives.
     */
    val groupsFlow: Flow<List<Device>> = groupTrigger.filterNotNull().flatMapLatest {
        repository.observeDevices(it)
    }


    /**
     * With no replay, results emitted while nothing collects saveGroup are lost.
     */
    val _saveGroup =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val saveGroup =
        _saveGroup.asRepositoryResultSharedFlow()


    val _deleteGroup =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val deleteGroup =
        _deleteGroup.asRepositoryResultSharedFlow()


    val _on =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val on =
        _on.asRepositoryResultSharedFlow()


    val _off =
        MutableSharedFlow<RepositoryResult<Unit>>()

    val off =
        _off.asRepositoryResultSharedFlow()


    val _group =
        MutableSharedFlow<RepositoryResult<List<DeviceMutualControl.Group>>>()

    val group =
        _group.asRepositoryResultSharedFlow()

}
