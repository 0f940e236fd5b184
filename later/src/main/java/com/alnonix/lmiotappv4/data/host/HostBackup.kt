/*
 * Gson model of a host backup, with date, type and version as strings plus the list of backed-up
 * hosts.
 */
package com.alnonix.lmiotappv4.data.host

import com.google.gson.annotations.SerializedName

data class HostBackup(
    @SerializedName("back_date")
    val date: String,
    @SerializedName("back_type")
    val type: String,
    @SerializedName("back_version")
    val version: String,
    @SerializedName("datas")
    val data: List<HostBackupData>
)
