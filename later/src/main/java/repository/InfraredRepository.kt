package repository

import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import result.ApiResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The appliances of the IR forwarders and their keys. An appliance is a child device of its
 * forwarder: its id "forwarder-typeId", its type "it_subdev" with the zone of its kind (a learned
 * appliance's type id starts with "default_device": it_subdev_0; a code library one is
 * "type#brand#remote": it_subdev_type).
 */
@Singleton
class InfraredRepository @Inject constructor(val database: AppDatabase) {

    private fun api(hostId: String) = InfraredForwarderApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId)

    /** The forwarder's appliances; stored among the devices too when [insertToDb]. */
    suspend fun getChildren(hostId: String, deviceId: String, insertToDb: Boolean): ApiResult<List<Device>> = apiResult {
        val api = api(hostId)
        val recv = awaitAnswer<InfraredForwarderDeviceList.Recv>(api::removeAllCallbacks) { api.getDevice(deviceId, it) }
        val children = recv.config.orEmpty().map { it.toChild(hostId, deviceId) }
        if (insertToDb) database.roomDao().insert(children)
        children
    }

    private fun InfraredDevice.toChild(hostId: String, parentId: String): Device {
        val kind = if (typeId.startsWith("default_device")) "0" else typeId.substringBefore('#')
        return Device(hostId, "$parentId-$typeId", typeName.orEmpty(), "it_subdev", "it_subdev_$kind", communicationMode = "infrared_child")
    }

    /** Adds an appliance of type [typeId] named [typeName] to the forwarder (10041 w). */
    suspend fun addChild(hostId: String, deviceId: String, typeId: String, typeName: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        awaitAnswer<String>(api::removeAllCallbacks) { api.addDevice(deviceId, typeId, typeName, time, it) }
        Unit
    }

    suspend fun renameChild(hostId: String, deviceId: String, typeId: String, newName: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.settingDeviceName(deviceId, typeId, newName, it) }
        Unit
    }

    suspend fun removeChild(hostId: String, deviceId: String, typeId: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.removeDevice(deviceId, typeId, it) }
        database.roomDao().deleteById("$deviceId-$typeId")
    }

    /** Sends the key [keyId] of the appliance [typeId] (a learned key, or one of the library's). */
    suspend fun controlChildKey(hostId: String, deviceId: String, typeId: String, keyId: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.control(deviceId, typeId, keyId, it) }
        Unit
    }

    /** The keys learned for the appliance [typeId]. */
    suspend fun getLearnKeys(hostId: String, deviceId: String, typeId: String): ApiResult<InfraredForwarderLearnedKeys.Recv> = apiResult {
        val api = api(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getLearnedKeys(deviceId, typeId, it) }
    }

    /** Starts ([open]) or stops the forwarder's learning of the key [keyId] named [keyName]. */
    suspend fun learn(hostId: String, deviceId: String, typeId: String, keyId: String, keyName: String, open: Boolean): ApiResult<InfraredForwarderLearing.Recv> = apiResult {
        val api = api(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.openOrCloseLearning(deviceId, typeId, keyId, keyName, open, it) }
    }

    suspend fun renameKey(hostId: String, deviceId: String, typeId: String, keyId: String, keyName: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.settingLearnedKeyName(deviceId, typeId, keyId, keyName, it) }
        Unit
    }

    suspend fun removeKey(hostId: String, deviceId: String, typeId: String, keyId: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.removeLearnedKey(deviceId, typeId, keyId, it) }
        Unit
    }

    /** The keys of a library remote to try while matching (the cloud's 8011). */
    suspend fun getFit(hostId: String, typeId: String, brandId: String, remoteId: String): ApiResult<List<InfraredForwarderFit.Recv.Config>> = apiResult {
        val api = api(hostId)
        awaitAnswer<InfraredForwarderFit.Recv>(api::removeAllCallbacks) { api.getFit(typeId, brandId, remoteId, it) }.config.orEmpty()
    }

    /** Every key of a library remote (the cloud's 8010). */
    suspend fun getCodes(hostId: String, typeId: String, brandId: String, remoteId: String): ApiResult<InfraredForwarderCode.Recv> = apiResult {
        val api = api(hostId)
        awaitAnswer(api::removeAllCallbacks) { api.getInfraredCode(typeId, "all", brandId, remoteId, it) }
    }

    /** Sends a raw code of the library through the forwarder (trying a remote). */
    suspend fun sendCode(hostId: String, deviceId: String, code: String): ApiResult<Unit> = apiResult {
        val api = api(hostId)
        awaitAnswer<String>(api::removeAllCallbacks) { api.control(deviceId, code, it) }
        Unit
    }
}
