package com.alnonix.lmiotappv4.data.infraredtransponder

import com.google.gson.annotations.SerializedName

/** A remote of the IR code library: of an appliance type and a brand (the library's brand-remote table). */
data class Remote(
    @SerializedName("device_type_id") val deviceTypeId: String = "",
    @SerializedName("brand_id") val brandId: String = "",
    @SerializedName("remote_id") val remoteId: String = "",
    @SerializedName("rank") val rank: String = ""
)
