package com.alnonix.lmiotappv4.data.qr

import da.PreferencesDataStore

data class SwitchMqttServerInfo(
    val action: String,
    val ip: String,
    val port: Int,
    val account: String,
    val password: String,
    val company: String
) {
    /**
     * Turns the default server off and the custom one on, then stores the custom server's details.
     */
    suspend fun saveInDataStore() {
        PreferencesDataStore.save(PreferencesDataStore.defaultMqttServerEnabled, false)
        PreferencesDataStore.save(PreferencesDataStore.customMqttServerEnabled, true)
        // Address and port are joined into one "ip:port" string with a colon.
        PreferencesDataStore.save(PreferencesDataStore.mqttServerAddress, "$ip:$port")
        PreferencesDataStore.save(PreferencesDataStore.mqttAccount, account)
        PreferencesDataStore.save(PreferencesDataStore.mqttPassword, password)
        PreferencesDataStore.save(PreferencesDataStore.mqttCompany, company)
    }
}
