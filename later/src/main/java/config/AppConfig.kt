package config

import datastore.PreferencesDataStore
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
}
