package datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The app's settings, in one DataStore file. The application sets [context] before the first read.
 */
object PreferencesDataStore {

    private lateinit var store: DataStore<Preferences>

    var context: Context? = null
        set(value) {
            field = value
            store = PreferenceDataStoreFactory.create { value!!.applicationContext.preferencesDataStoreFile("settings") }
        }

    val thirdPartyEnabled = booleanPreferencesKey("third_party_enabled")
    val night = booleanPreferencesKey("night")
    val follow = booleanPreferencesKey("follow_system")
    val THEME = intPreferencesKey("theme")
    val IS_FIRST = booleanPreferencesKey("is_first")
    val agreementAccepted = booleanPreferencesKey("agreement_accepted")
    val LANGUAGE = stringPreferencesKey("language")
    val patternKey = stringPreferencesKey("pattern")
    val showDefaultKey = booleanPreferencesKey("show_default")
    val defaultImportedKey = booleanPreferencesKey("default_imported")
    val KEY = stringPreferencesKey("key")
    val JD_LOCK_BOUND_CONDITION = stringPreferencesKey("jd_lock_bound_condition")
    val LAST_HOST_ID = stringPreferencesKey("last_host_id")
    val MQTT_SERVER_URI = stringPreferencesKey("mqtt_server_uri")
    val MQTT_USER_NAME = stringPreferencesKey("mqtt_user_name")
    val MQTT_PASSWORD = stringPreferencesKey("mqtt_password")
    val mqttServerAddress = stringPreferencesKey("mqtt_server_address")
    val mqttAccount = stringPreferencesKey("mqtt_account")
    val mqttPassword = stringPreferencesKey("mqtt_server_password")
    val mqttCompany = stringPreferencesKey("mqtt_company")
    val defaultMqttServerEnabled = booleanPreferencesKey("default_mqtt_server_enabled")
    val customMqttServerEnabled = booleanPreferencesKey("custom_mqtt_server_enabled")
    val WEB_DEBUG_ENABLE = booleanPreferencesKey("web_debug_enable")
    val SCENE_TEST_URL = stringPreferencesKey("scene_test_url")
    val DEVICE_PLUGIN_TEST_URL = stringPreferencesKey("device_plugin_test_url")
    /** Where the web pages come from: the help centre's pages, the scene/automation editor's and the add-device page's downloads. */
    val H5_DOCS_URL_PREFIX = stringPreferencesKey("h5_docs_url_prefix")
    val SCENE_HTML_DOWNLOAD_URL = stringPreferencesKey("scene_html_download_url")
    val DEVICE_ADD_HTML_URL_PREFIX = stringPreferencesKey("device_add_html_url_prefix")
    /** The settings server's list of servers and builds (update.Updater). */
    val SERVER_LIST_URL = stringPreferencesKey("server_list_url")
    /** The user's id (config.AppConfig makes it). */
    val USER_ID = stringPreferencesKey("user_id")
    /** The LAN host search (provider.MqttServiceProviderImpl): the group the search goes to, its ports, the hosts' broker port. */
    val UDP_BROADCAST_IP = stringPreferencesKey("udp_broadcast_ip")
    val UDP_LISTEN_PORT = intPreferencesKey("udp_listen_port")
    val UDP_SEND_PORT = intPreferencesKey("udp_send_port")
    val HOST_MQTT_PORT = stringPreferencesKey("host_mqtt_port")

    /** The stored password of one camera. */
    fun cameraKey(cameraId: String) = stringPreferencesKey("camera_$cameraId")

    /** The stored value, or null when none was stored; waits for the file to be read. */
    operator fun <T> get(key: Preferences.Key<T>): T? = runBlocking { store.data.first()[key] }

    /** Stores the value and returns once it is written. */
    fun <T> put(key: Preferences.Key<T>, value: T) {
        runBlocking { store.edit { it[key] = value } }
    }

    /** The value now and after each change. */
    fun <T> observe(key: Preferences.Key<T>): Flow<T?> = store.data.map { it[key] }
}
