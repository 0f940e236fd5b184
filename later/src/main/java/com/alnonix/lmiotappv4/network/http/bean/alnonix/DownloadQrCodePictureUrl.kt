/*
 * Built by data2DownloadQrCodePictureUrl from a Data record's remark, serverAddr and date.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

data class DownloadQrCodePictureUrl(
    val message: String,    //备注信息
    val url: String,   //二维码下载地址
    val date: String    //发布时间
)
