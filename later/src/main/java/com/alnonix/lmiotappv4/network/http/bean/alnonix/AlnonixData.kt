/*
 * Gson response envelope: errcode and errmsg status plus a list of Data service records.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

import com.google.gson.annotations.SerializedName

data class AlnonixData(
    @SerializedName("errcode")
    val errorCode: Int,
    @SerializedName("errmsg")
    val errorMessage: String,
    val list: List<Data>
)
