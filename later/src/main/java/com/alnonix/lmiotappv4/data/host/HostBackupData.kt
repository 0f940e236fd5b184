/*
 * Gson model of one backed-up host, mapping snake_case JSON keys to fields; host_use maps to
 * accountCount, and every field is kept as a String.
 */
package com.alnonix.lmiotappv4.data.host

import com.google.gson.annotations.SerializedName

data class HostBackupData(
    @SerializedName("host_id")
    val id: String,
    @SerializedName("host_name")
    val name: String,
    @SerializedName("user_type_code")
    val userTypeCode: String,
    @SerializedName("host_use")
    val accountCount: String,
    @SerializedName("ip_addr")
    val address: String
)
