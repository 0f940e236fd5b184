/*
 * Maps a JSON message holding a redirect type and a list of device-type and zone pairs, read
 * through Gson key annotations.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

data class H5DeviceAddMsg(
    @SerializedName("redirect_type")
    val redirectType: String,
    @SerializedName("details_device_type")
    val detailsDeviceType: List<DetailsDeviceType>
){
    data class DetailsDeviceType(
        @SerializedName("device_type")
        val deviceType: String,
        @SerializedName("zone_id")
        val zoneId: String
    )
}
