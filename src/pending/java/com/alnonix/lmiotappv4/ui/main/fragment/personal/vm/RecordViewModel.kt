package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import repository.DeviceRepository
import repository.HostRepository
import result.ApiResult

class RecordViewModel(
    application: Application,
    private val deviceRepository: DeviceRepository,
    private val hostRepository: HostRepository
) : AndroidViewModel(application) {

    // --- 记录请求和响应流 ---
    val recordsRequest: MutableSharedFlow<ApiResult<List<Record>>> = d0_2.b(0, 7)
    val recordsResult: SharedFlow<ApiResult<List<Record>>> =
        recordsRequest.asRepositoryResultSharedFlow()

    // --- 记录请求和响应流 ---
    val hostRecordsRequest: MutableSharedFlow<ApiResult<List<Record>>> = d0_2.b(0, 7)
    val hostRecordsResult: SharedFlow<ApiResult<List<Record>>> =
        hostRecordsRequest.asRepositoryResultSharedFlow()

    // --- 门锁用户请求和响应流 ---
    val lockUsersRequest: MutableSharedFlow<ApiResult<List<NBLockUserList.Recv.User>>> = d0_2.b(0, 7)
    val lockUsersResult: SharedFlow<ApiResult<List<NBLockUserList.Recv.User>>> =
        lockUsersRequest.asRepositoryResultSharedFlow()

    // --- 文本请求和响应流 ---
    val textRequest: MutableSharedFlow<ApiResult<String>> = d0_2.b(0, 7)
    val textResult: SharedFlow<ApiResult<String>> = textRequest.asRepositoryResultSharedFlow()

    /**
     * Items are untyped. Only this class can emit, because outside code gets the read-only view
     * from asSharedFlow.
     */
    private val pendingRequest: MutableSharedFlow<Any> = d0_2.b(0, 7)
    val pendingFlow: SharedFlow<Any> = pendingRequest.asSharedFlow()

}
