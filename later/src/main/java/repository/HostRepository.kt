package repository

import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.alnonix_mqtt_sdk.api.HostApi
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveList
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion
import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import provider.MqttServiceProviderImpl
import result.ApiResult
import kotlin.coroutines.resume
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
        subscribe(hostId, mqtt.userId)
        val api = HostApi(mainServer(), mqtt.userId, hostId)
        val recv = awaitAnswer<HostRegister.Recv>(api::removeAllCallbacks) { api.registerHost(mqtt.company, it) }
        // the host joins the user's list (as the program's addHost keeps it)
        if (database.hostDao().findById(hostId) == null) database.hostDao().insert(listOf(Host(hostId, hostId)))
        recv
    }

    /** Opens the host's web console (1020, the host's admin only). */
    suspend fun webLogin(hostId: String): ApiResult<String> = apiResult {
        val api = HostApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.webLoginHost(it) }
    }

    // the host's home settings and its users

    /** The stored host [hostId], again whenever it changes. */
    fun queryCurrentHost(hostId: String): kotlinx.coroutines.flow.Flow<Host?> = database.hostDao().getById(hostId)

    /** Stores [host] in place of the stored one of its id. */
    suspend fun saveHost(host: Host) = database.hostDao().insert(listOf(host))

    /** The host's users (1019). */
    suspend fun getHostUsers(hostId: String): ApiResult<com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList.Recv> = apiResult {
        val api = HostApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getHostUserList(it) }
    }

    /**
     * Registers a user of [type] at the host (1001) as "<prefix>_[userId]", named [userName]; the
     * host answers on the new user's own topic.
     */
    suspend fun createHostUser(hostId: String, userId: String, userName: String, type: com.taltatro.mqtt.sdk.constant.ThirdPartyUserType): ApiResult<Unit> =
        apiResult {
            val newUserId = "${type.prefix}_$userId"
            subscribe(hostId, newUserId)
            val api = HostApi(mainServer(), newUserId, hostId)
            awaitAnswer<HostRegister.Recv>(api::removeAllCallbacks) {
                api.createHostUser(newUserId, userName, type.type, TaltatroMqtt.getInstance().company, it)
            }
            Unit
        }
    // region host maintenance (detail screen, update, slaves, read-attribute timeout)
    private fun hostApi(hostId: String) = HostApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)

    private suspend fun <T> ask(hostId: String, send: HostApi.(com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback<T>) -> Unit): ApiResult<T> = apiResult {
        val api = hostApi(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.send(it) }
    }

    suspend fun getHostDetail(hostId: String): ApiResult<HostDetail.Recv> = ask(hostId) { getHostDetail(it) }

    suspend fun getHostVersion(hostId: String): ApiResult<HostVersion.Recv> = ask(hostId) { getHostVersion(it) }

    suspend fun getHostTime(hostId: String): ApiResult<HostTime.Recv> = ask(hostId) { getHostTime(it) }

    suspend fun getHostSecurity(hostId: String): ApiResult<HostSecurity.Recv> = ask(hostId) { getSecuritySettings(it) }

    suspend fun getHostType(hostId: String): ApiResult<HostType.Recv> = ask(hostId) { getHostType(it) }

    suspend fun getHostUserList(hostId: String): ApiResult<HostUserList.Recv> = ask(hostId) { getHostUserList(it) }

    suspend fun setHostName(hostId: String, name: String): ApiResult<String> = ask(hostId) { settingHostName(name, it) }

    suspend fun setHostTime(hostId: String, time: String): ApiResult<String> = ask(hostId) { settingHostTime(time, it) }

    suspend fun setHostType(hostId: String, type: String): ApiResult<String> = ask(hostId) { settingHostType(type, it) }

    suspend fun setSecurity(hostId: String, on: Boolean, time: String): ApiResult<String> = ask(hostId) { settingSecurity(on, time, it) }

    suspend fun rebootHost(hostId: String): ApiResult<String> = ask(hostId) { rebootHost(it) }

    /** The account leaves the host: the cloud's binding first, then the user at the host (1018). */
    suspend fun removeHost(hostId: String): ApiResult<String> = apiResult {
        val userId = TaltatroMqtt.getInstance().userId
        val cloud = CloudApi(mainServer(), userId)
        awaitAnswer<String>(cloud::removeAllCallbacks) { cloud.removeHost(hostId, it) }
        val api = hostApi(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.removeUser(userId, it) }
    }

    suspend fun updateHostVersion(hostId: String): ApiResult<String> = ask(hostId) { updateHostVersion(it) }

    suspend fun getHostUpdateProgress(hostId: String): ApiResult<HostUpdateProgressRecv> = ask(hostId) { getHostUpdateProgress(it) }

    /** Starts or stops the search for slave gateways; the found ones come as pushes. */
    suspend fun searchChildHost(hostId: String, isStart: Boolean): ApiResult<String> = ask(hostId) { searchSlaveHost(isStart, it) }

    suspend fun syncChildHost(hostId: String, dataType: String, childId: String): ApiResult<Unit> =
        when (val result = ask<String>(hostId) { syncSlaveHostData(dataType, childId, it) }) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Failure -> ApiResult.Failure(null, result.error)
        }

    suspend fun addSlave(hostId: String, slave: HostSlave): ApiResult<String> = ask(hostId) { addSlaveHost(slave, it) }

    suspend fun removeSlave(hostId: String, slaveId: String): ApiResult<String> = ask(hostId) { removeSlaveHost(slaveId, it) }

    suspend fun getSlaveList(hostId: String): ApiResult<HostSlaveList.Recv> = ask(hostId) { getSlaveHosts(it) }

    /** The gateway leaves its master or group: a normal gateway again. */
    suspend fun resetSlaveMode(hostId: String): ApiResult<String> = ask(hostId) { settingSlaveHostType("none", it) }

    suspend fun getReadAttributeTimeout(hostId: String): ApiResult<HostReadAttributeTimeoutGet.recv> = ask(hostId) { getReadAttributeTimeout(it) }

    suspend fun setReadAttributeTimeout(hostId: String, on: Boolean, count: Int): ApiResult<String> =
        ask(hostId) { configReadAttributeTimeout(on, count, it) }
    // endregion

    /**
     * Connects to the broker of the host found on the LAN at [hostIp] (for 5 s at most), so that
     * its requests go there; false when it can't be reached (they go through the cloud).
     */
    suspend fun connectLanHost(hostId: String, hostIp: String): Boolean {
        val mqtt = TaltatroMqtt.getInstance()
        if (mqtt.hasHostMqttService(hostId)) return true
        val connected = withTimeoutOrNull(5000L) {
            suspendCancellableCoroutine { continuation ->
                mqtt.connectHostServer(MqttServiceProviderImpl().provide(hostId, hostIp), hostId, object : OnMqttStateChangedListener {
                    override fun onInit(serverIp: String?, serverMark: String?) {}
                    override fun onConnecting(serverIp: String?) {}
                    override fun onConnected(serverIp: String?) {
                        if (continuation.isActive) continuation.resume(true)
                    }
                    override fun onConnectFailure(serverIp: String?, exception: Throwable?) {
                        if (continuation.isActive) continuation.resume(false)
                    }
                    override fun onConnectLost(serverIp: String?, exception: Throwable?) {}
                    override fun onConnectLostInitiative() {}
                })
            }
        } ?: false
        if (!connected) mqtt.disconnectHostServer(hostId)
        return connected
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
