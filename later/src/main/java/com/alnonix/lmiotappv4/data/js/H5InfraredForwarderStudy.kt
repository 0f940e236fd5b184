/*
 * Maps a JSON type id and device id from snake_case keys.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

data class H5InfraredForwarderStudy(
    @SerializedName("type_id")
    val typeId: String,
    @SerializedName("device_id")
    val deviceId: String
)
