package com.alnonix.lmiotappv4.data.qr

import datastore.PreferencesDataStore

data class SwitchMqttServerInfo(
    val action: String,
    val ip: String,
    val port: Int,
    val account: String,
    val password: String,
    val company: String
) {
    /**
     * Turns the default server off and the custom one on, then stores the custom server's details
     * under the keys the next connect reads (MainViewModel.connectMqtt).
     */
    suspend fun saveInDataStore() {
        PreferencesDataStore.put(PreferencesDataStore.defaultMqttServerEnabled, false)
        PreferencesDataStore.put(PreferencesDataStore.customMqttServerEnabled, true)
        // Address and port are joined into one "ip:port" string with a colon.
        PreferencesDataStore.put(PreferencesDataStore.MQTT_SERVER_URI, "$ip:$port")
        PreferencesDataStore.put(PreferencesDataStore.MQTT_USER_NAME, account)
        PreferencesDataStore.put(PreferencesDataStore.MQTT_PASSWORD, password)
        PreferencesDataStore.put(PreferencesDataStore.mqttCompany, company)
    }
}
