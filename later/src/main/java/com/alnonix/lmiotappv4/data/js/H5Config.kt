/*
 * Holds settings exchanged as JSON through Gson; annotated fields use the quoted JSON key, and the
 * rest use their own property name.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

data class H5Config(
    @SerializedName("tColor")
    val color: String,
    val language: String,
    @SerializedName("user_id")
    val userId: String,
    val hostId: String,
    val menuHeight: String,
    val viewType: String,
    @SerializedName("support_device_group")
    var supportDeviceGroup: Boolean = false,

    )
