package com.alnonix.lmiotappv4.network.http.bean.host

import com.google.gson.annotations.SerializedName

/** A firmware file the settings server offers: for which device and image type, its version, and where to fetch it. */
data class OtaFile(
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("image_type")
    val imageType: String? = null,
    @SerializedName("firmware_version")
    val firmwareVersion: String = "",
    @SerializedName("version_desc")
    val versionDesc: String = "",
    @SerializedName("version_date")
    val versionDate: String = "",
    val url: String = "",
    val md5: String = "",
)
