/*
 * Forwards child-host operations for one host to HostRepository and publishes each outcome on its
 * own flow, with every public ...Result built from a private MutableSharedFlow by
 * asRepositoryResultSharedFlow. searchChildHost and syncChildHost start their own coroutine in
 * viewModelScope. addSlave, removeSlave and loadSlaveList are suspend functions, so the caller
 * must run them in a coroutine. The signals are created with no replay, so a result emitted while
 * nothing collects is not kept, and collectors should be active before a call is made.
 */
package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveList

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import repository.HostRepository

import result.ApiResult

/**
 * 子机管理
 */
@HiltViewModel
class SlaveHostViewModel @Inject constructor(
    private val hostRepository: HostRepository
) : ViewModel() {

    // 查询子机
    private val searchChildSignal = MutableSharedFlow<ApiResult<Boolean>>()
    val searchChildResult = searchChildSignal.asRepositoryResultSharedFlow()

    private val hostSlaveSignal = MutableSharedFlow<ApiResult<HostSlave>>()
    val hostSlaveResult = hostSlaveSignal.asRepositoryResultSharedFlow()

    private val addSlaveSignal = MutableSharedFlow<ApiResult<HostSlave>>()
    val addSlaveResult = addSlaveSignal.asRepositoryResultSharedFlow()

    // 同步子机数据
    private val syncChildSignal = MutableSharedFlow<ApiResult<Unit>>()
    val syncChildResult = syncChildSignal.asRepositoryResultSharedFlow()

    // 获取子机列表
    private val slaveListSignal = MutableSharedFlow<ApiResult<HostSlaveList.Recv>>()
    val slaveListResult = slaveListSignal.asRepositoryResultSharedFlow()

    private val deleteSlaveSignal = MutableSharedFlow<ApiResult<Unit>>()
    val deleteSlaveResult = deleteSlaveSignal.asRepositoryResultSharedFlow()

    private val updateSlaveSignal = MutableSharedFlow<ApiResult<Unit>>()
    val updateSlaveResult = updateSlaveSignal.asRepositoryResultSharedFlow()

    /**
     * On success the emitted value is isStart, not the repository's payload, so a collector learns
     * whether searching was started or stopped; on failure only the throwable is kept.
     */
    fun searchChildHost(hostId: String, isStart: Boolean) {
        viewModelScope.launch {
            val result =
                hostRepository.searchChildHost(hostId, isStart)
            when (result) {
                is ApiResult.Failure -> searchChildSignal.emit(ApiResult.Failure(null, result.throwable))
                is ApiResult.Success -> searchChildSignal.emit(ApiResult.Success(isStart))
            }
        }
    }

    fun syncChildHost(hostId: String, dataType: String, childId: String) {
        viewModelScope.launch {
            // The repository result is passed through unchanged, whether it is a success or a
            // failure.
            val result = hostRepository.syncChildHost(hostId, dataType, childId)
            syncChildSignal.emit(result)
        }
    }

    private val removeSlaveSignal = MutableSharedFlow<ApiResult<HostSlave>>()
    val removeSlaveResult = removeSlaveSignal.asRepositoryResultSharedFlow()

    /** Binds the found gateway to this master; the added slave is the result. */
    suspend fun addSlave(hostId: String, slave: HostSlave) {
        // Success emits the slave argument itself, so the collector gets back exactly the object
        // it submitted.
        when (val result = hostRepository.addSlave(hostId, slave)) {
            is ApiResult.Success -> addSlaveSignal.emit(ApiResult.Success(slave))
            is ApiResult.Failure -> addSlaveSignal.emit(ApiResult.Failure(null, result.error))
        }
    }

    suspend fun removeSlave(hostId: String, slave: HostSlave) {
        // Only slaveId goes to the repository, but the whole slave is emitted, so a collector can
        // drop that entry from its shown list.
        when (val result = hostRepository.removeSlave(hostId, slave.slaveId)) {
            is ApiResult.Success -> removeSlaveSignal.emit(ApiResult.Success(slave))
            is ApiResult.Failure -> removeSlaveSignal.emit(ApiResult.Failure(null, result.error))
        }
    }

    suspend fun loadSlaveList(hostId: String) {
        slaveListSignal.emit(hostRepository.getSlaveList(hostId))
    }
}
