package provider

import android.content.Context
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption
import com.alnonix.lmiotappv4.BaseApplication
import com.taltatro.mqtt.sdk.IMqttService
import com.taltatro.mqtt.sdk.api.UdpApi
import datastore.PreferencesDataStore
import mqtt.ConnectRequest

/**
 * What the SDK's LAN host search takes from the app: where the search goes and the answers come
 * (the settings, defaulting to the hosts' multicast group and port 5432), and the connection to a
 * found host's own broker (at its address, on the hosts' MQTT port, 1883 unless set).
 */
class MqttServiceProviderImpl : UdpApi.MqttServiceProvider {

    override fun getContext(): Context = BaseApplication.instance

    override fun getBroadcastIp(): String = PreferencesDataStore[PreferencesDataStore.UDP_BROADCAST_IP] ?: ""

    override fun getListenPort(): Int = PreferencesDataStore[PreferencesDataStore.UDP_LISTEN_PORT] ?: 5432

    override fun getSendPort(): Int = PreferencesDataStore[PreferencesDataStore.UDP_SEND_PORT] ?: 5432

    override fun provide(hostId: String, hostIp: String): IMqttService = ConnectRequest(ConnectOption().apply {
        setServerUri(hostIp + ":" + (PreferencesDataStore[PreferencesDataStore.HOST_MQTT_PORT] ?: "1883"))
    })
}
