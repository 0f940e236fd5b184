package monitor

import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.taltatro.mqtt.sdk.api.UdpApi

/**
 * The main host's local connection: when its broker on the LAN is connected (or lost) the app logs
 * in to the host again, now over that connection (or again through the cloud's).
 */
class MonitorCallback(private val model: MainViewModel) : UdpApi.MonitorCallback {

    override fun onHostConnected(hostId: String, hostIp: String) = model.loginHost(hostId)

    override fun onHostDisconnected(hostId: String) = model.loginHost(hostId)
}
