package com.alnonix.lmiotappv4.network.http.bean.alnonix

import x6.b_2

/**
 * Both versions are Strings, so any ordering check must parse them first.
 */
data class H5PageUpdate(
    @b_2("download")
    val downloadUrl: String,
    @b_2("last_app_version")
    val lastAppVersion: String,
    val version: String
)
