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
