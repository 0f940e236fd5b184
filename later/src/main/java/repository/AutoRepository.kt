/*
 * Sends each automation request to a host and suspends until that host answers, giving the answer
 * as an ApiResult. Every method builds a fresh AutoApi for the current user and the given host. It
 * passes the request to awaitAnswer along with that api's removeAllCallbacks and returns the
 * reply. Nothing is kept locally, so the lists and details always come from the host.
 */
package repository

import com.alnonix.alnonix_mqtt_sdk.api.AutoApi
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList
import com.alnonix.lmiotappv4.model.Auto
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionDetail
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoDetail
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The hosts' automations. */
@Singleton
class AutoRepository @Inject constructor() {

    /** The host's automations, as it lists them ("1": on). */
    suspend fun getAutoList(hostId: String): ApiResult<List<Auto>> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        // A null list gives an empty result. A missing name or image becomes empty. Only status
        // "1" counts as on, so "0" or a null status both read as off.
        awaitAnswer<AutoList.Recv>(api::removeAllCallbacks) { api.getAutoList(it) }.config.orEmpty()
            .map { Auto(it.id, it.name.orEmpty(), it.img.orEmpty(), it.status == "1") }
    }

    /** Switches the automation on or off at its host. */
    suspend fun enableAuto(hostId: String, autoId: String, enable: Boolean): ApiResult<String> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        // The host's string answer is returned as it is, unread.
        awaitAnswer(api::removeAllCallbacks) { api.enableAuto(autoId, enable, it) }
    }

    /** The editor's save: first the condition that starts the automation, then the automation. */
    suspend fun createCondition(hostId: String, publish: AutoConditionCreatePublish): ApiResult<String> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.createCondition(publish, it) }
    }

    /**
     * Nothing here links this call to createCondition or undoes that condition when this fails.
     * The caller keeps the two in order.
     */
    suspend fun createAuto(hostId: String, publish: AutoCreatePublish): ApiResult<String> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.createAuto(publish, it) }
    }

    /** The automation's conditions, actions and scenes, as its host keeps them. */
    suspend fun getAutoDetail(hostId: String, autoId: String): ApiResult<AutoDetail.Recv> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getAutoDetail(autoId, it) }
    }

    suspend fun getConditionDetail(hostId: String, conditionId: String): ApiResult<AutoConditionDetail.Recv> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getConditionDetail(conditionId, it) }
    }

    /**
     * Removes the automation at the host only. A list got from getAutoList still holds it until
     * that list is asked for again.
     */
    suspend fun removeAuto(hostId: String, autoId: String): ApiResult<String> = apiResult {
        val api = AutoApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)
        awaitAnswer(api::removeAllCallbacks) { api.removeAuto(autoId, it) }
    }
}
