package config

import datastore.PreferencesDataStore
import oem.OemManager
import java.util.UUID

/** The app's identity on the cloud and the hosts. */
object AppConfig {

    /**
     * The user's id, the MQTT topic the cloud and the hosts answer on before a session exists.
     * Made once, on the first start, and kept in the settings.
     */
    fun getUserId(): String =
        PreferencesDataStore[PreferencesDataStore.USER_ID]
            ?: UUID.randomUUID().toString().replace("-", "").also {
                PreferencesDataStore.put(PreferencesDataStore.USER_ID, it)
            }

    /** The brand's mark the hosts know the app by. */
    fun getGatewayTag(): String = OemManager.mOEM.info().code

    /** The MQTT server the app connects to: the one set, else the brand's. */
    fun getMqttServer(): String =
        PreferencesDataStore[PreferencesDataStore.MQTT_SERVER_URI].takeUnless { it.isNullOrEmpty() } ?: OemManager.mOEM.serverConfig().mqttServerUri

    /** Where the app's builds are looked up: [updateKey] names them in the server list. */
    fun getUpdateConfig() = UpdateConfig(OemManager.mOEM.info().code)

    class UpdateConfig(val updateKey: String)
}
