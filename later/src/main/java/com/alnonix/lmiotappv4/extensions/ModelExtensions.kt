/*
 * Extension functions that derive display and control facts from the Device, Scene, Area and Host
 * models. A device's app type, subtype and image code all come from DeviceTypeUtils, looked up
 * with the combineType key. Capability checks such as direct control, state updates and scene
 * binding therefore depend on that one key. The other helpers pick names, icon resource ids and a
 * background file, falling back to defaults when data is missing or unmatched.
 */
package com.alnonix.lmiotappv4.extensions

import icons.AreaLogo
import icons.DeviceLogo
import icons.SceneLogo
import android.content.Context
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.model.Scene
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import java.io.File
import java.util.regex.Pattern

/**
 * Returns an empty string when DeviceTypeUtils has no type for the combined key, so the
 * when-checks below fall to their else branch.
 */
fun Device.appDeviceType(): String {
    return DeviceTypeUtils.getInstant().getAppDeviceType(combineType()) ?: ""
}

fun Device.appDeviceSubtype(): String {
    return DeviceTypeUtils.getInstant().getAppDeviceSubtype(combineType()) ?: ""
}

/**
 * @return deviceType + zoneId
 */
fun Device.combineType(): String {
    return deviceType + zoneId
}

fun Device.dateCodeToInt(): Int {
    val dateCode = dateCode ?: ""
    // Takes the leading digits that start with 1-9, so "123abc" gives 123. A string starting with
    // 0 or a letter is parsed whole instead, giving 0 unless it is all digits or if it overflows
    // Int.
    val matcher = Pattern.compile("^[1-9]\\d*").matcher(dateCode)
    return if (matcher.find()) {
        val s = matcher.group(0)
        s?.toIntOrNull() ?: 0
    } else {
        dateCode.toIntOrNull() ?: 0
    }
}

fun Device.isCanUpdateStates(): Boolean {
    return when (appDeviceType()) {
        // 可直接开关
        "inductionCard", "switch", "485AC", "powerCtl", "thermostat" -> {
            true
        }
        // 不支持进度的窗帘
        "curtain" -> {
            // Curtains can update states only when they do not support progress.
            !DeviceTypeUtils.getInstant().supportProgress(combineType())
        }
        else -> {
            false
        }
    }
}

fun Device.supportBindSceneSwitch(): Boolean {
    return appDeviceSubtype() != "rgbcw" &&
            appDeviceSubtype() != "color" &&
            appDeviceSubtype() != "cct"
}

private val CAN_NOT_DIRECT_CONTROL_SWITCH = arrayOf(
    "color",
    "light",
    "cct",
    "rgbcw",
    "lightElectric",
    "light_sensor",
    "variableMeteringSwitch",
    "variableSwitch",
    "ble_wifi",
    "ble_mesh",
)

fun Device.isCanDirectControl(): Boolean {
    return appDeviceType() == "switch" && !CAN_NOT_DIRECT_CONTROL_SWITCH.contains(appDeviceSubtype())
}

fun getHomeName(host: Host?, context: Context): String {
    if (host != null) {
        val homeName = host.homeName
        if (homeName != null) {
            // 未命名时使用 id 的后 6 位
            return if (homeName.isEmpty()) {
                val length = host.id.length
                if (length > 6) "home_${host.id.substring(length - 6, length)}"
                else "home_${host.id}"
            } else homeName
        }
    }
    return context.getString(R.string.home)
}

fun Context.getHostBackgroundFile(hostId: String): File {
    return File(getExternalFilesDir(), "host_bg/$hostId.jpg")
}

/**
 * host right is admin
 */
fun Host.isAdmin(): Boolean {
    val userTypeCode = userTypeCode
    return "admin".equals(userTypeCode, false) ||
            "rental_admin".equals(userTypeCode, false)
}

fun Device.areaName(context: Context): String {
    val name: String? = secondaryAreaName
    return if (name.isNullOrEmpty()) {
        context.getString(R.string.area_unset)
    } else {
        name
    }
}

fun Scene.areaName(context: Context): String {
    val name: String? = secondaryAreaName
    return if (name.isNullOrEmpty()) {
        context.getString(R.string.area_unset)
    } else {
        name
    }
}

fun Device.logo(): Int {
    val appDeviceImageCode = DeviceTypeUtils.getInstant().getAppDeviceImageCode(combineType()) ?: ""
    // switch_0 优先使用设备自身的图标
    return when (appDeviceImageCode) {
        "switch_0" -> {
            val img = deviceImg
            // A switch_0 device that has its own non-empty image code uses that code. Otherwise
            // the type's image code is used.
            if (!img.isNullOrEmpty()) img.getDeviceLogo() else appDeviceImageCode.getDeviceLogo()
        }
        else -> appDeviceImageCode.getDeviceLogo()
    }
}

private fun String.getDeviceLogo(): Int {
    return try {
        // Codes map to enum entries prefixed with an underscore. Any code with no matching entry
        // throws and becomes the unknown icon.
        DeviceLogo.valueOf("_${this}").iconResId
    } catch (e: Exception) {
        DeviceLogo.UN_KNOWN.iconResId
    }
}

fun Scene.logo(): Int {
    val img = img ?: ""
    return try {
        SceneLogo.valueOf("_$img").iconResId
    } catch (e: Exception) {
        // A missing or unmatched scene image falls back to the _0 entry.
        SceneLogo._0.iconResId
    }
}

fun Area.logo(): Int {
    return AreaLogo.iconResIdOf(img)
}
