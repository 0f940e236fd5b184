package repository

import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList
import com.taltatro.mqtt.sdk.TaltatroMqtt
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The message data of the hosts (the screens that use more of it add their members). */
@Singleton
class MessageRepository @Inject constructor(val database: AppDatabase) {

    // the cloud's messages (the pending tasks' entry and the message history)

    private fun msgApi(hostId: String) =
        com.alnonix.alnonix_mqtt_sdk.api.MsgApi(mainServer(), com.taltatro.mqtt.sdk.TaltatroMqtt.getInstance().userId, hostId)

    /** How many of the messages wait to be dealt with (5008). */
    suspend fun getUnDealMsgCount(hostId: String): result.ApiResult<Int> = apiResult {
        val api = msgApi(hostId)
        awaitAnswer<com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount.Recv>(api::removeAllCallbacks) { api.getUnDealMsgCount(it) }
            .count.toInt()
    }

    /** The messages of [type] ("all", "deal", "undeal"), newest first, page [page] from 1 (5005). */
    suspend fun getMessages(hostId: String, type: String, page: Int): result.ApiResult<List<com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg>> = apiResult {
        val api = msgApi(hostId)
        awaitAnswer<com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgList.Recv>(api::removeAllCallbacks) { api.getSystemMsgList(type, page, it) }
            .config.orEmpty()
    }

    /** The first page of the main host's messages of [type]. */
    fun getPagedMessages(type: String) = kotlinx.coroutines.flow.flow {
        emit(getMessages(com.taltatro.mqtt.sdk.TaltatroMqtt.getInstance().mainHostId.orEmpty(), type, 1))
    }

    fun getFilteredMessages(type: String) = getPagedMessages(type)

    fun getAllMessages(type: String) = getPagedMessages(type)

    /** The push settings the user keeps at the cloud for the host (5003). */
    suspend fun getPushConfig(hostId: String): ApiResult<List<MsgPushSettingList.Recv.Config>> = apiResult {
        val api = MsgApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<MsgPushSettingList.Recv>(api::removeAllCallbacks) { api.getPushMsgConfig(it) }.config.orEmpty()
    }

    /** Pushes of the host's sensors and device plugins on or off (5002). */
    suspend fun setHostConfigPush(hostId: String, enable: Boolean): ApiResult<Unit> = apiResult {
        val api = MsgApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.settingHostConfigPush(enable, it) }
        Unit
    }

    /** Pushes of the host's firmware updates on or off (5002). */
    suspend fun setHostUpdatePush(hostId: String, enable: Boolean): ApiResult<Unit> = apiResult {
        val api = MsgApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.settingHostUpdatePush(enable, it) }
        Unit
    }
}
