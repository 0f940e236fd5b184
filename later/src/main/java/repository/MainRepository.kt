package repository

import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudHostList
import com.alnonix.lmiotappv4.data.host.HostBackup
import com.alnonix.lmiotappv4.data.host.HostBackupData
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.google.gson.Gson
import com.taltatro.mqtt.sdk.TaltatroMqtt
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import result.ApiResult
import util.TimeFormatter
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/** The user's account at the cloud: its login, the hosts it may use, and their backup there. */
@Singleton
class MainRepository @Inject constructor(val database: AppDatabase, private val gson: Gson) {

    private val login = Mutex()
    private var cloudSessionId: String? = null

    /**
     * Logs in to the cloud (once per app run; later calls get the session already held). The cloud
     * answers on the user's own topic until a session exists; a user it does not know is
     * registered, which logs in too.
     */
    suspend fun loginCloud(): ApiResult<String> = login.withLock {
        cloudSessionId?.let { return@withLock ApiResult.Success(it) }
        apiResult {
            val mqtt = TaltatroMqtt.getInstance()
            subscribe("", mqtt.userId)
            val api = CloudApi(mainServer(), mqtt.userId)
            val sessionId = try {
                awaitAnswer(api::removeAllCallbacks) { api.loginCloud(it) }.sessionId
            } catch (e: RequestException) {
                if (e.code != "10026") throw e
                awaitAnswer(api::removeAllCallbacks) { api.registerCloud(it) }.sessionId
            }
            mqtt.cloudSessionId = sessionId
            MqttManager.getInstance().putCloudSessionId(api.getServerIp("CLOUD"), sessionId)
            subscribe("", sessionId)
            cloudSessionId = sessionId
            sessionId
        }
    }

    /** The hosts the cloud lists for the user (logged in to the cloud first). */
    suspend fun fetchHostList(): ApiResult<List<Host>> {
        val login = loginCloud()
        if (login is ApiResult.Failure) return ApiResult.Failure(null, login.error)
        return apiResult {
            val api = CloudApi(mainServer(), TaltatroMqtt.getInstance().userId)
            val recv = awaitAnswer<CloudHostList.Recv>(api::removeAllCallbacks) { api.getHostList(it) }
            recv.hostList.orEmpty().map {
                Host(
                    it.id, it.name.orEmpty(), it.userTypeCode.orEmpty(), it.usable.orEmpty(), it.online.orEmpty(),
                    it.hostIp.orEmpty(), it.accountCount
                )
            }
        }
    }

    /** Uploads the host list to the cloud as a "host_list" backup; the backup's id. */
    suspend fun backupHosts(hosts: List<Host>): ApiResult<String> = apiResult {
        val backup = HostBackup(
            TimeFormatter.instance.format(Date()), HOST_LIST, "10",
            hosts.map { HostBackupData(it.id, it.name, it.userTypeCode, it.accountCount.orEmpty(), it.hostIp) }
        )
        val api = CloudApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer<CloudBackup.UploadRecv>(api::removeAllCallbacks) {
            api.uploadBackup(HOST_LIST, HOST_LIST + "_" + System.currentTimeMillis(), gson.toJson(backup), it)
        }.backupId
    }

    companion object {
        const val HOST_LIST = "host_list"
    }
}
