package com.alnonix.lmiotappv4.data.alnonix

import x6.b_2

/**
 * Both fields are nullable, so an entry may lack a type or subtype.
 */
data class AutoDeviceTypeDevice(

    @b_2("app_device_type")
    val app_device_type: String?,
    @b_2("app_device_subtype")
    val app_device_subtype: String?

)
