package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import repository.MessageRepository
import result.ApiResult

/**
 * Settings and update results carry Unit, so only the outcome is reported. Only configList returns
 * data.
 */
class MessagePushSettingsViewModel(private val messageRepository: MessageRepository) : ViewModel() {
    // --- 设置接收请求和响应流 ---
    val settingsRequest: MutableSharedFlow<ApiResult<Unit>> = d0_2.b(0, 7)
    val settingsResult: SharedFlow<ApiResult<Unit>> = settingsRequest.asRepositoryResultSharedFlow()

    // --- 更新推送设置请求和响应流 ---
    val updateRequest: MutableSharedFlow<ApiResult<Unit>> = d0_2.b(0, 7)
    val updateResult: SharedFlow<ApiResult<Unit>> = updateRequest.asRepositoryResultSharedFlow()

    // --- 获取配置列表请求和响应流 ---
    val configListRequest: MutableSharedFlow<ApiResult<List<MsgPushSettingList.Recv.Config>>> =
        d0_2.b(0, 7)
    val configListResult: SharedFlow<ApiResult<List<MsgPushSettingList.Recv.Config>>> =
        configListRequest.asRepositoryResultSharedFlow()
}
