/*
 * Defines a stored area row, with device counts and parent links, that also serves as an AREA list
 * item and can build a HomeItem of itself. The fields marked Ignore are kept out of the table, so
 * viewHolderType and controlState return to their defaults when a row is read back.
 */
package com.alnonix.lmiotappv4.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alnonix.lmiotappv4.model.inf.IControllable
import com.alnonix.lmiotappv4.model.inf.IHomeItem
import com.alnonix.lmiotappv4.model.mapper.toHomeItem
import adapter.ViewHolderType
import adapter.ViewTypeItem
import entity.HomeListItem
import java.io.Serializable

/**
 * The unique index lets the table hold at most one row per id, even though entityId is the primary
 * key.
 */
@Entity(tableName = "area", indices = [Index(value = ["id"], unique = true)])
data class Area(

    var hostId: String = "",

    var id: String = "",
    var parentId: String = "",
    var parentName: String = "",

    var name: String = "",
    var typeCode: String? = null,
    var level: String? = null,
    var img: String = "0",
    var createDate: String? = null,
    var status: String? = null,
    var lockFlag: String? = null,
    var remark: String? = null,

    var totalDeviceCount: Int = 0,
    var onlineDeviceCount: Int = 0,

    @Ignore
    override val viewHolderType: ViewHolderType = ViewHolderType.AREA,
    @Ignore
    override var controlState: Int = 0,

): Serializable, ViewTypeItem, IControllable, IHomeItem, HomeListItem {

    companion object {
        /**
         * This is a parentId value, kept as a String to match the type of parentId.
         */
        const val PRIMARY_AREA_PARENT_ID = "-99"
    }

    /**
     * Home item identity reuses the area's own id and hostId.
     */
    @get:Ignore
    override val homeItemId: String
        get() = id

    @get:Ignore
    override val homeItemHostId: String
        get() = hostId

    /**
     * The userId, null included, is passed unchanged to toHomeItem.
     */
    @Ignore
    override fun createHomeItem(userId: Int?): HomeItem {
        return toHomeItem(userId)
    }


    /**
     * This is declared in the body, so it is left out of equals, hashCode, toString and copy.
     */
    @PrimaryKey(autoGenerate = true)
    var entityId = 0
}
