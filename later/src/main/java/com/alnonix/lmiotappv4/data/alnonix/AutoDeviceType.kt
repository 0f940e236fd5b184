/*
 * Holds a version and device-type config that Gson parses from JSON. It carries version strings
 * and a device list, and every field is nullable.
 */
package com.alnonix.lmiotappv4.data.alnonix

import com.google.gson.annotations.SerializedName

data class AutoDeviceType(

    @SerializedName("config_version")
    val configVersion: String?,
    @SerializedName("android_support_version")
    val androidSupportVersion: String?,
    @SerializedName("ios_support_version")
    val iosSupportVersion: String?,
    @SerializedName("devlist")
    val deviceList: List<AutoDeviceTypeDevice>?

)
