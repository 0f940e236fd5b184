/*
 * Gson-mapped page update info; the download and last_app_version keys are renamed, and all values
 * are Strings.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

import com.google.gson.annotations.SerializedName

data class H5PageUpdate(
    @SerializedName("download")
    val downloadUrl: String,
    @SerializedName("last_app_version")
    val lastAppVersion: String,
    val version: String
)
