/*
 * Built by data2MqttServerUrl, keeping only a Data record's serverAddr and date.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

data class MqttServerUrl(
    val url: String,    //地址
    val date: String    //消息发布时间
)
