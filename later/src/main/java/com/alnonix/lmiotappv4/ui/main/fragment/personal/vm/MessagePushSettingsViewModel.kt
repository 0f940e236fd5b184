package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList
import kotlinx.coroutines.flow.MutableSharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharedFlow
import javax.inject.Inject
import repository.MessageRepository
import result.ApiResult

/**
 * Settings and update results carry Unit, so only the outcome is reported. Only configList returns
 * data.
 */
@HiltViewModel
class MessagePushSettingsViewModel @Inject constructor(private val messageRepository: MessageRepository) : ViewModel() {
    // --- 设置接收请求和响应流 ---
    val settingsRequest: MutableSharedFlow<ApiResult<Unit>> = MutableSharedFlow()
    val settingsResult: SharedFlow<ApiResult<Unit>> = settingsRequest.asRepositoryResultSharedFlow()

    // --- 更新推送设置请求和响应流 ---
    val updateRequest: MutableSharedFlow<ApiResult<Unit>> = MutableSharedFlow()
    val updateResult: SharedFlow<ApiResult<Unit>> = updateRequest.asRepositoryResultSharedFlow()

    // --- 获取配置列表请求和响应流 ---
    val configListRequest: MutableSharedFlow<ApiResult<List<MsgPushSettingList.Recv.Config>>> =
        MutableSharedFlow()
    val configListResult: SharedFlow<ApiResult<List<MsgPushSettingList.Recv.Config>>> =
        configListRequest.asRepositoryResultSharedFlow()

    /** The host's push settings kept at the cloud, into [configListResult]. */
    suspend fun loadConfig(hostId: String) {
        configListRequest.emit(messageRepository.getPushConfig(hostId))
    }

    /** Pushes of the host's sensors and device plugins on or off, into [settingsResult]. */
    suspend fun settingsPush(hostId: String, enable: Boolean) {
        settingsRequest.emit(messageRepository.setHostConfigPush(hostId, enable))
    }

    /** Pushes of the host's firmware updates on or off, into [updateResult]. */
    suspend fun updatePush(hostId: String, enable: Boolean) {
        updateRequest.emit(messageRepository.setHostUpdatePush(hostId, enable))
    }
}
