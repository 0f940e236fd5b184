/*
 * Converts one Data record into AppUpdate, DownloadQrCodePictureUrl or MqttServerUrl: remark
 * becomes message, serverAddr becomes the URL, and application and serverType are dropped.
 */
@file:JvmName("AlnonixDataKt")

package com.alnonix.lmiotappv4.network.http.bean.alnonix

fun data2AppUpdate(data: Data): AppUpdate {
    return AppUpdate(data.remark, data.versionCode, data.serverAddr, data.date)
}

fun data2DownloadQrCodePictureUrl(data: Data): DownloadQrCodePictureUrl {
    return DownloadQrCodePictureUrl(data.remark, data.serverAddr, data.date)
}

fun data2MqttServerUrl(data: Data): MqttServerUrl {
    return MqttServerUrl(data.serverAddr, data.date)
}
