/*
 * One entry in devlist, holding a device type and its subtype, either of which may be null.
 */
package com.alnonix.lmiotappv4.data.alnonix

import com.google.gson.annotations.SerializedName

data class AutoDeviceTypeDevice(

    @SerializedName("app_device_type")
    val app_device_type: String?,
    @SerializedName("app_device_subtype")
    val app_device_subtype: String?

)
