/*
 * One service record from the list, mapped by Gson from capitalized JSON keys; all six fields are
 * Strings, so VersionCode needs converting before any numeric comparison.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("Application") //应用名称
    val application: String,
    @SerializedName("Remark")   //备注信息（更新内容）
    val remark: String,
    @SerializedName("ServerAddr")   //服务地址(app:下载地址，mqtt:服务地址)
    val serverAddr: String,
    @SerializedName("ServerType")   //服务类型
    val serverType: String,
    @SerializedName("UpDate")
    val date: String,
    @SerializedName("VersionCode")  //版本号
    val versionCode: String
)
