/*
 * Models a JSON message for a web page: a type and subtype plus optional device and scene lists,
 * with Gson's SerializedName mapping fields to snake_case keys.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv

/**
 * Both lists default to null, and Gson skips null fields by default, so an unset list yields no
 * key at all.
 */
data class H5SendData(
    var type: String = "",
    var subtype: String = "",
    // 装device的list
    @SerializedName("device_list")
    var deviceList: MutableList<H5Device>? = null,
    // 装the scene list
    @SerializedName("scene_list")
    var sceneList: MutableList<H5Scene>? = null
){
    /**
     * Data-class equality and copy cover only these constructor fields, not those inherited from
     * DeviceStateRecv.
     */
    data class H5Device(
        @SerializedName("device_id")
        var deviceId: String = "",
        // 设备名称
        @SerializedName("device_name")
        var deviceName: String = "",
        // 设备类型
        @SerializedName("device_type")
        var deviceType: String = "",
        @SerializedName("zone_id")
        var zoneId: String = "",
        var room: String = "",
        // app的设备类型
        @SerializedName("app_device_type")
        var appDeviceType: String = "",
        // app设备的子类型
        @SerializedName("app_device_subtype")
        var appDeviceSubtype: String = ""
    ): DeviceStateRecv()

    data class H5Scene(
        @SerializedName("scene_id")
        var sceneId: String? = null,
        @SerializedName("scene_name")
        var sceneName: String? = null,
        @SerializedName("scene_img")
        var sceneImg: String? = null,
        var room: String? = null,
    )
}
