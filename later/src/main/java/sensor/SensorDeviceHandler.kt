package sensor

import android.content.Context
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.toDeviceStateRecv
import com.alnonix.lmiotappv4.model.Device
import notification.NotificationHelper

/**
 * A security sensor's report of a stored device. Its zone status (hex bits: 0 and 1 the alarm
 * inputs, 2 the tamper switch) becomes the state's status; readings (temperature, humidity,
 * battery ...) leave it unset. An alarm or a tamper alarm is shown as a notification naming the device.
 */
object SensorDeviceHandler {

    private const val CHANNEL_ID = "CHANNEL_ID_DEVICE_SENSOR_ALARM"

    fun handle(context: Context, recv: DeviceSensorReportRecv, device: Device) {
        val status = recv.toDeviceStateRecv().status?.toIntOrNull(16) ?: return
        val text = when {
            status and 0x4 != 0 -> R.string.alarm_sensor_tamper
            status and 0x3 != 0 -> R.string.alarm_sensor_alarm
            else -> return
        }
        NotificationHelper.show(context, device.deviceName, context.getString(text), CHANNEL_ID, notifyManually = true)
    }
}
