package com.alnonix.lmiotappv4.data.alnonix

import x6.b_2

/**
 * Every field is nullable, so any of them may be absent; check before use.
 */
data class AutoDeviceType(

    @b_2("config_version")
    val configVersion: String?,
    @b_2("android_support_version")
    val androidSupportVersion: String?,
    @b_2("ios_support_version")
    val iosSupportVersion: String?,
    @b_2("devlist")
    val deviceList: List<AutoDeviceTypeDevice>?

)
