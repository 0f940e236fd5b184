/*
 * Gson-mapped update info with snake_case keys renamed; updated_at is read as an Int, and versions
 * stay Strings.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

import com.google.gson.annotations.SerializedName

data class FirTestAppUpdate(
    val name: String,
    val changelog: String,
    val version: String,
    val versionShort: String,
    @SerializedName("install_url")
    val installUrl: String,
    @SerializedName("updated_at")
    val updateAt: Int
)
