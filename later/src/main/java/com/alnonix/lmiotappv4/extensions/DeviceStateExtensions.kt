/*
 * Derives display values from device state records and converts other reports into
 * DeviceStateRecv. Battery level is decoded by the scheme DeviceTypeUtils gives for the device
 * type, then bucketed by getElectricGrade. Signal strength becomes a level or a localized label
 * using the same -50/-68/-76 thresholds. Converters fill only the fields their source carries.
 */
package com.alnonix.lmiotappv4.extensions

import android.content.Context
import com.alnonix.lmiotappv4.R
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.taltatro.mqtt.sdk.bean.device.backgroundmusic.BackgroundMusicReport
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord as ObjectRecord
import util.TimeFormatter
import java.util.Date

/** 电池电量百分比 */
fun DeviceStateRecv.electricQuantity(deviceType: String): Int {
    return when (DeviceTypeUtils.getInstant().supportElectricityType(deviceType)) {
        1 -> {
            //十六进制电量值，按 2.55 换算为百分比
            try {
                // A null value returns -1 from the whole function. Example: "C8" parses to 200,
                // 200 / 2.55 = 78.4 truncates to 78, graded 80.
                getElectricGrade(
                    (Integer.parseInt(
                        electricQuantity ?: return -1, 16
                    ) / 2.55).toInt()
                )
            } catch (e: NumberFormatException) {
                -1
            }
        }
        // Coded levels; any other value, including null, ends as -1 because getElectricGrade(-1)
        // returns -1.
        2 -> {
            //电量
            when (electricQuantity) {
                "0" -> getElectricGrade(81)
                "1" -> getElectricGrade(51)
                "2" -> getElectricGrade(21)
                else -> getElectricGrade(-1)
            }
        }
        // Two-digit codes; "04" maps to 1, which grades as 10.
        3 -> {
            when (electricQuantity) {
                "01" -> getElectricGrade(81)
                "02" -> getElectricGrade(51)
                "03" -> getElectricGrade(21)
                "04" -> getElectricGrade(1)
                else -> getElectricGrade(-1)
            }
        }
        4 -> {
            try {
                // Example: "95" gives (95 - 75) * 4 = 80, graded 80; values below 75, or null via
                // "-1", go negative and return -1.
                getElectricGrade((Integer.parseInt(electricQuantity ?: "-1") - 75) * 4)
            } catch (e: Exception) {
                -1
            }
        }
        5 -> {
            try {
                getElectricGrade(Integer.parseInt(electricQuantity ?: "-1"))
            } catch (e: Exception) {
                -1
            }
        }
        else -> -1
    }
}

/** rssi 信号强度 */
val DeviceStateRecv.rssiValue: Int
    get() = when {
        // Zero is treated as the best level here. Example: -60 fails the -50 test and passes -68,
        // giving 4.
        rssi == 0 || rssi >= -50 -> 5
        rssi >= -68 -> 4
        rssi >= -76 -> 3
        else -> 2
    }

/**
 * Copies only id and the report fields; everything else keeps its constructor defaults.
 */
fun ObjectRecord.Recv.Record.toDeviceStateRecv(): DeviceStateRecv {
    val sensorRecord = this
    return DeviceStateRecv().apply {
        id = sensorRecord.id
        sensorReportStatus = sensorRecord.reportStatus
        sensorReportStatusType = sensorRecord.recordType
        sensorReportTime = sensorRecord.reportTime
    }
}

fun DeviceSensorReportRecv.toDeviceStateRecv(): DeviceStateRecv {
    val sensorReportRecv = this
    return DeviceStateRecv().apply {
        id = sensorReportRecv.id
        // The timestamp is the conversion time, not a time carried by the report.
        sensorReportTime = TimeFormatter.instance.format(Date())
        when {
            sensorReportRecv.zoneId.isNullOrEmpty() -> {
                sensorReportStatusType = ""
                // Each present reading overwrites the status type and value, so the last present
                // one in this order wins; with none, the type stays empty.
                sensorReportRecv.temperature?.also {
                    sensorReportStatusType = "sensor_temp"
                    this.temp = it
                    sensorReportStatus = it
                }
                sensorReportRecv.humidity?.also {
                    sensorReportStatusType = "sensor_humi"
                    this.hum = it
                    sensorReportStatus = it
                }
                sensorReportRecv.lumen?.also {
                    sensorReportStatusType = "sensor_lumen"
                    this.lumen = it
                    sensorReportStatus = it
                }
                sensorReportRecv.pm25?.also {
                    sensorReportStatusType = "sensor_pm_25"
                    this.pm25 = it
                    sensorReportStatus = it
                }
                sensorReportRecv.voc?.also {
                    sensorReportStatusType = "sensor_voc"
                    this.voc = it
                    sensorReportStatus = it
                }
            }
            else -> {
                // The raw zone status becomes the generic report status and also fills the field
                // chosen by zone id below.
                sensorReportStatus = sensorReportRecv.zoneStatus
                sensorReportStatusType = sensorReportRecv.zoneId

                when(sensorReportRecv.zoneId) {
                    "0001" -> electricQuantity = sensorReportRecv.zoneStatus
                    "0402" -> this.temp = sensorReportRecv.zoneStatus
                    "0405" -> this.hum = sensorReportRecv.zoneStatus
                    "sensor_lumen" -> this.lumen = sensorReportRecv.zoneStatus
                    "sensor_pm_25" -> this.pm25 = sensorReportRecv.zoneStatus
                    "sensor_voc" -> this.voc = sensorReportRecv.zoneStatus
                    else -> status = sensorReportRecv.zoneStatus
                }
            }
        }
    }
}

fun BackgroundMusicReport.toDeviceStateRecv(): DeviceStateRecv {
    val bgm = this
    return DeviceStateRecv().apply {
        this.id = bgm.deviceId
        this.hostId = bgm.hostId
        // Play state goes into status, so state() and switchState() read it when onOrOff is empty.
        this.status = bgm.playState
        this.volume = bgm.volume
        this.loopMode = bgm.loopModel
    }
}

/**
 * A missing or empty value counts as online; otherwise only the exact string "online" does.
 */
val DeviceStateRecv.isOnline get() = if (online.isNullOrEmpty()) true else online == "online"

fun DeviceStateRecv.switchState(): Boolean = state().run {
    // Case-insensitive; an empty state yields false.
    equals("on", true) || equals("open", true) || equals("1", true) || equals("01", true)
}

/**
 * onOrOff takes precedence when non-empty; otherwise status, or an empty string when that is null.
 */
fun DeviceStateRecv.state(): String =
    if (onOrOff.isNullOrEmpty().not()) onOrOff else (status ?: "")

fun DeviceStateRecv.rssiText(context: Context): String {
    return when {
        // Unlike rssiValue, zero is reported as unknown rather than excellent.
        rssi == 0 -> context.getString(R.string.device_common_rssi_unknown, rssi)
        rssi >= -50 -> context.getString(R.string.device_common_rssi_excellent, rssi)
        rssi >= -68 -> context.getString(R.string.device_common_rssi_good, rssi)
        rssi >= -76 -> context.getString(R.string.device_common_rssi_medium, rssi)
        else -> context.getString(R.string.device_common_rssi_poor, rssi)
    }
}

fun DeviceStateRecv.rssiIsGood(): Boolean = rssi >= -76

/** 将电量百分比归为 10/20/50/80/100 档，无效值返回 -1 */
private fun getElectricGrade(i: Int): Int {
    // Example: 35 falls in 21..50 and returns 50; any negative input keeps the -1 default.
    var data = -1
    if (i in 0..10) {
        data = 10
    } else if (i in 11..20) {
        data = 20
    } else if (i in 21..50) {
        data = 50
    } else if (i in 51..80) {
        data = 80
    } else if (i > 80) {
        data = 100
    }
    return data
}
