package com.alnonix.lmiotappv4.network.http.bean.alnonix

import x6.b_2

/**
 * Each list entry is turned into a bean by the data2 functions.
 */
data class AlnonixData(
    @b_2("errcode")
    val errorCode: Int,
    @b_2("errmsg")
    val errorMessage: String,
    val list: List<Data>
)
