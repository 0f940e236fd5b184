package com.alnonix.lmiotappv4.network.http.bean.alnonix

import x6.b_2

/**
 * serverAddr holds either a download address or an mqtt address, depending on serverType.
 */
data class Data(
    @b_2("Application") //应用名称
    val application: String,
    @b_2("Remark")   //备注信息（更新内容）
    val remark: String,
    @b_2("ServerAddr")   //服务地址(app:下载地址，mqtt:服务地址)
    val serverAddr: String,
    @b_2("ServerType")   //服务类型
    val serverType: String,
    @b_2("UpDate")
    val date: String,
    @b_2("VersionCode")  //版本号
    val versionCode: String
)
