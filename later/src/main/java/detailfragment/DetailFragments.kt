package detailfragment

import android.content.Intent
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.appDeviceSubtype
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.dateCodeToInt
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.detail.activity.DeviceBindActivity
import com.alnonix.lmiotappv4.ui.device.detail.activity.MutualControlActivity
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import toast.showToast

/** A light: how long its light takes to change (the device keeps it in tenths). */
class LightDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_switch_light_color_change_duration, ((it?.changeDuration?.toIntOrNull() ?: 0) / 10).toString()) }) {
            inputAttribute(getString(R.string.device_switch_light_color_change_duration_title), 0..60, "trans_time", 10)
        }
    }
}

/** A curtain: its motor's direction, reversed with a tap. */
class CurtainDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_switch_curtain_reverse_value, it?.curtainDire.orEmpty()) }) {
            changeAttribute("curtain_dire", if (state()?.curtainDire == "0") "1" else "0")
        }
        if (DeviceTypeUtils.getInstant().supportBind(device.combineType())) {
            row(getString(R.string.device_bind)) { DeviceBindActivity.start(requireActivity(), device, 1) }
        }
    }
}

/** A sensor: its last report and its battery. */
open class SensorDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_sensor_last_report, it?.sensorReportTime.orEmpty(), it?.sensorReportStatus.orEmpty()) })
        stateRow({ getString(R.string.device_battery, it?.electricQuantity.orEmpty()) })
    }
}

/** A door sensor: as any sensor, bound to a device it switches. */
class DoorSensorDetailFragment(device: Device) : SensorDetailFragment(device) {
    override fun addRows() {
        super.addRows()
        row(getString(R.string.device_bind)) { DeviceBindActivity.start(requireActivity(), device, 4) }
    }
}

/** A human presence sensor: as any sensor, with its sensitivity. */
class HumanPresenceDetailFragment(device: Device) : SensorDetailFragment(device) {
    override fun addRows() {
        super.addRows()
        stateRow({ getString(R.string.device_sensitivity, it?.sensitivity.orEmpty()) }) {
            inputAttribute(getString(R.string.device_sensitivity_title), 1..100, "sensitivity")
        }
    }
}

/** A Zigbee door lock: its battery. */
open class ZigbeeGateLockDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_battery, it?.electricQuantity.orEmpty()) })
    }
}

/** An NB-IoT door lock: its battery. */
class NbiotGateLockDetailFragment(device: Device) : ZigbeeGateLockDetailFragment(device)

/** A JD Bluetooth lock: its battery. */
class JdGateLockDetailFragment(device: Device) : ZigbeeGateLockDetailFragment(device)

/** A camera: its id, which another phone adds it by. */
class CameraDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        row(getString(R.string.device_camera_share_id, device.deviceId))
    }
}

/** A metering switch or socket: what it used, and its counter reset. */
open class ElectricDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_electric_values, it?.energy.orEmpty(), it?.power.orEmpty(), it?.voltage.orEmpty()) })
        row(getString(R.string.device_socket_reset)) { control(null, "clear") }
    }
}

/** A meter: what it measured. */
class AmmeterDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_electric_values, it?.energy.orEmpty(), it?.power.orEmpty(), it?.voltage.orEmpty()) })
    }
}

/** A switch: whether it is on. */
open class SwitchDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_switch_state, it?.onOrOff.orEmpty()) })
    }
}

/** A switch that can control others with it: in mutual control groups, or offline, bound to another switch (Zigbee, firmware of 200827 on). */
class MutualControlDetailFragment(device: Device) : SwitchDetailFragment(device) {
    override fun addRows() {
        super.addRows()
        row(getString(R.string.device_switch_mutual_control_remote)) {
            startActivity(Intent(requireContext(), MutualControlActivity::class.java).putExtra("device", device))
        }
        row(getString(R.string.device_switch_mutual_control_local)) {
            if (device.dateCodeToInt() >= 200827 && device.communicationMode == "zigbee") {
                DeviceBindActivity.start(requireActivity(), device, 3)
            } else {
                showToast(R.string.device_switch_mutual_control_local_unsupported)
            }
        }
    }
}

/** A sound and light alarm: its mode, how long and how often it sounds. */
class AlarmDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_audible_alarm_settings_mode_value, it?.warnMode.orEmpty()) })
        stateRow({ getString(R.string.device_audible_alarm_settings_duration_value, it?.duration ?: "240") }) {
            inputAttribute(getString(R.string.device_audible_alarm_settings_duration), 1..180, "duration")
        }
        stateRow({ getString(R.string.device_audible_alarm_settings_duty_cycle_value, it?.dutyCycle ?: "50") }) {
            inputAttribute(getString(R.string.device_audible_alarm_settings_duty_cycle), 1..100, "duty_cycle")
        }
    }
}

/** A bed: whether it is on. */
class BedDetailFragment(device: Device) : SwitchDetailFragment(device)

/** A thermostat bound to another device. */
class BindDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_bound_to, it?.switchBind0.orEmpty()) }) {
            DeviceBindActivity.start(requireActivity(), device, when (device.appDeviceSubtype()) {
                "thermostat_15" -> 5
                "thermostat_16" -> 6
                else -> 2
            })
        }
    }
}

/** An air cleaner: its anion and child lock, each switched with a tap. */
class AirCleanerDetailFragment(device: Device) : DeviceDetailFragment(device) {
    override fun addRows() {
        stateRow({ getString(R.string.device_air_cleaner_anion, it?.anion.orEmpty()) }) {
            control("anion", if (state()?.anion == "on") "off" else "on")
        }
        stateRow({ getString(R.string.device_air_cleaner_child_lock, it?.childLock.orEmpty()) }) {
            control("child_lock", if (state()?.childLock == "on") "off" else "on")
        }
    }
}
