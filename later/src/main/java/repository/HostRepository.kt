package repository

import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.alnonix_mqtt_sdk.api.HostApi
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts: the stored list and the login to one. */
@Singleton
class HostRepository @Inject constructor(val database: AppDatabase) {

    /** The stored host list becomes [hosts]. */
    suspend fun saveHostList(hosts: List<Host>) = database.hostDao().replaceAll(hosts)

    suspend fun loadHost(hostId: String): Host? = database.hostDao().findById(hostId)

    /** Drops the host from the stored list. */
    suspend fun deleteHost(hostId: String) = database.hostDao().deleteById(hostId)

    /**
     * Logs in to the host over the connection that serves it (its local broker when one is
     * connected, else the cloud's); the host answers on the user's own topic. The session is kept
     * for both SDK layers and its topic subscribed. A refusal's errcode: 10025 waits for the admin,
     * 10026 not a user of the host, 10001/10002 no rights.
     */
    suspend fun loginHost(hostId: String): ApiResult<HostLogin.Recv> = apiResult {
        val mqtt = TaltatroMqtt.getInstance()
        subscribe(hostId, mqtt.userId)
        val api = HostApi(mainServer(), mqtt.userId, hostId)
        val recv = awaitAnswer<HostLogin.Recv>(api::removeAllCallbacks) { api.loginHost(it) }
        mqtt.setHostSessionId(hostId, recv.sessionId)
        MqttManager.getInstance().putHostSessionId(api.getServerIp("HOST"), recv.sessionId)
        subscribe(hostId, recv.sessionId)
        recv
    }

    /** Registers the user at the host (1001), under the brand's mark. */
    suspend fun registerHost(hostId: String): ApiResult<HostRegister.Recv> = apiResult {
        val mqtt = TaltatroMqtt.getInstance()
        val api = HostApi(mainServer(), mqtt.userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.registerHost(mqtt.company, it) }
    }

    /** Opens the host's web console (1020, the host's admin only). */
    suspend fun webLogin(hostId: String): ApiResult<String> = apiResult {
        val api = HostApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.webLoginHost(it) }
    }

    /**
     * Points the host at the MQTT server this app uses (1012 / 10047: its address and port). The
     * host is told, not the app: the app's own connection stays as it is.
     */
    suspend fun setHostMqttUrl(hostId: String): ApiResult<Unit> = apiResult {
        val server = config.AppConfig.getMqttServer()
        val api = HostApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer<String>(api::removeAllCallbacks) {
            // the SDK's parameters are, in order, the host, the address and the port
            api.setHostMqttUrl(hostId, server.substringBeforeLast(':'), server.substringAfterLast(':', ""), it)
        }
        Unit
    }
}
