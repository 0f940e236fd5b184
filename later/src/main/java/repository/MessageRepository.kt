package repository

import com.alnonix.lmiotappv4.persistence.AppDatabase
import javax.inject.Inject
import javax.inject.Singleton

/** The message data of the hosts (the screens that use more of it add their members). */
@Singleton
class MessageRepository @Inject constructor(val database: AppDatabase) {

    // part home: the cloud's messages (the pending tasks' entry and the message history)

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
}
