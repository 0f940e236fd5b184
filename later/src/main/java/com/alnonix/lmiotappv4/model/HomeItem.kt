package com.alnonix.lmiotappv4.model

data class HomeItem(
    var hostId: String = "",
    var itemType: Int = 0,//1 DEVICE ；2 SCENE；3 AREA
    var order: Int = 0,
    var id: String = "",
    var icon: String = "",
    var name: String = "",
    var areaName: String = ""
) {

    /**
     * itemType takes these values: 1 device, 2 scene, 3 area. The default 0 matches none of them.
     */
    companion object {
        const val DEVICE = 1
        const val SCENE = 2
        const val AREA = 3
    }

    var onNet: String? = null
    var status: String? = null
    var online: String? = null
    var iconCode: String? = null
    var entityId: Int = 0

    //转换后结果
    var device: Device? = null
    var scene: Scene? = null
    var area: Area? = null
}
