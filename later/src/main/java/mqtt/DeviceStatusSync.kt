package mqtt

import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.google.gson.JsonObject
import java.io.File

/**
 * The device states stop coming (AlarmService ends): the states DeviceStatusManager holds are kept
 * in its cache file (device id -> state), which the next start loads.
 */
fun stopDeviceStatusSync() {
    val states = JsonObject()
    synchronized(DeviceStatusManager.deviceStates) {
        DeviceStatusManager.deviceStates.forEach { (id, state) -> states.add(id, state) }
    }
    File(DeviceStatusManager.cacheDir, "device_state_cache.cache").writeText(states.toString())
}
