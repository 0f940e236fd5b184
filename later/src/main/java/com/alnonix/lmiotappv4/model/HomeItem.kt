/*
 * Room row for one home-screen entry that refers to a device, scene or area by hostId and id, with
 * itemType telling which kind.
 */
package com.alnonix.lmiotappv4.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "home_item")
data class HomeItem(
    var hostId: String = "",
    var itemType: Int = 0,//1 DEVICE ；2 SCENE；3 AREA
    var order: Int = 0,
    var id: String = "",
    var icon: String = "",
    var name: String = "",
    var areaName: String = ""
) {

    companion object {
        const val DEVICE = 1
        const val SCENE = 2
        const val AREA = 3
    }

    // the order of the home_item table's columns (schema version 8)
    @PrimaryKey(autoGenerate = true)
    var entityId: Int = 0
    var status: String? = null
    var online: String? = null
    var onNet: String? = null
    /**
     * Ignored fields like this one and the three below are not table columns, so they come back
     * null after every load.
     */
    @Ignore
    var iconCode: String? = null

    //转换后结果
    @Ignore
    var device: Device? = null
    @Ignore
    var scene: Scene? = null
    @Ignore
    var area: Area? = null
}
