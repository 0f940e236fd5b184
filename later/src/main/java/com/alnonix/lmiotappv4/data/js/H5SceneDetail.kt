/*
 * Models a scene-detail reply made of an error code, optional scene info and the device list read
 * from the "devList" key.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList

data class H5SceneDetail(
        val errorCode: String,
        val sceneInfo: SceneInfo? = null,
        @SerializedName("devList")
        val deviceList: List<H5SendData.H5Device>? = null
) {

    /**
     * SceneInfo inherits the SDK's scene-list fields and adds a mutable config list of detail
     * entries.
     */
    data class SceneInfo(
            var config: List<SceneDetail.Recv.Scene>? = null
    ) : SceneList.Recv.Scene()  // editHomePage: the SDK's scene holds it
}
