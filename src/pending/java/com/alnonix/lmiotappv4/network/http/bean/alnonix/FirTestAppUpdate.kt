package com.alnonix.lmiotappv4.network.http.bean.alnonix

import x6.b_2

/**
 * updateAt is an Int, while the other beans keep dates as Strings.
 */
data class FirTestAppUpdate(
    val name: String,
    val changelog: String,
    val version: String,
    val versionShort: String,
    @b_2("install_url")
    val installUrl: String,
    @b_2("updated_at")
    val updateAt: Int
)
