package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import repository.DeviceRepository
import repository.HostRepository
import result.ApiResult

@HiltViewModel
class RecordViewModel @Inject constructor(
    application: Application,
    private val deviceRepository: DeviceRepository,
    private val hostRepository: HostRepository
) : AndroidViewModel(application) {

    // --- 记录请求和响应流 ---
    val recordsRequest: MutableSharedFlow<ApiResult<List<Record>>> = MutableSharedFlow()
    val recordsResult: SharedFlow<ApiResult<List<Record>>> =
        recordsRequest.asRepositoryResultSharedFlow()

    // --- 记录请求和响应流 ---
    val hostRecordsRequest: MutableSharedFlow<ApiResult<List<Record>>> = MutableSharedFlow()
    val hostRecordsResult: SharedFlow<ApiResult<List<Record>>> =
        hostRecordsRequest.asRepositoryResultSharedFlow()

    // --- 门锁用户请求和响应流 ---
    val lockUsersRequest: MutableSharedFlow<ApiResult<List<NBLockUserList.Recv.User>>> = MutableSharedFlow()
    val lockUsersResult: SharedFlow<ApiResult<List<NBLockUserList.Recv.User>>> =
        lockUsersRequest.asRepositoryResultSharedFlow()

    // --- 文本请求和响应流 ---
    val textRequest: MutableSharedFlow<ApiResult<String>> = MutableSharedFlow()
    val textResult: SharedFlow<ApiResult<String>> = textRequest.asRepositoryResultSharedFlow()

    /**
     * The names given to the lock's users, by user code. Only this class can emit, because outside
     * code gets the read-only view from asSharedFlow.
     */
    private val pendingRequest: MutableSharedFlow<HashMap<String, String>> = MutableSharedFlow()
    val pendingFlow: SharedFlow<HashMap<String, String>> = pendingRequest.asSharedFlow()

    /** The lock whose users were asked for last (the device a rename is for). */
    private var lockId = ""

    /** The records the host logged for the automation or device [id], newest first, into [recordsResult]. */
    suspend fun loadRecords(hostId: String, id: String) {
        recordsRequest.emit(when (val r = deviceRepository.getDeviceRecord(hostId, id)) {
            is ApiResult.Success -> ApiResult.Success(Record.handleRecordData(getApplication(), r.data.toMutableList()))
            is ApiResult.Failure -> ApiResult.Failure(null, r.error)
        })
    }

    /** The users of the NB lock [id] (the cloud's list, 6013), into [lockUsersResult]. */
    suspend fun loadLockUsers(hostId: String, id: String) {
        lockId = id
        lockUsersRequest.emit(deviceRepository.getNBLockUsers(hostId, id))
    }

    /** The names of the lock's users, by user code, into [pendingFlow] (nothing when they can't be read). */
    suspend fun loadPending(hostId: String, id: String) {
        val users = deviceRepository.getNBLockUsers(hostId, id)
        if (users is ApiResult.Success) pendingRequest.emit(HashMap(users.data.associate { it.code to it.name }))
    }

    /** Names the lock user [code] [name] (6011); the code, into [textResult]. */
    suspend fun changeNBLockName(hostId: String, code: String, name: String) {
        textRequest.emit(deviceRepository.remarkNBLockUser(hostId, lockId, code, name))
    }

}
