package com.alnonix.lmiotappv4.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.alnonix.lmiotappv4.model.inf.IControllable
import com.alnonix.lmiotappv4.model.inf.IHomeItem
import com.alnonix.lmiotappv4.model.mapper.toHomeItem
import com.alnonix.lmiotappv4.utils.PinyinSearchHelper
import adapter.ViewHolderType
import adapter.ViewTypeItem
import entity.HomeListItem
import java.io.Serializable

// 场景类
@Entity(tableName = "scene", indices = [Index(value = ["id"], unique = true)])
class Scene(
    var hostId: String = "",
    var id: String = "",// 场景id
    var name: String = "",// 场景名称
    var typeId: String = "", //场景类型
    var img: String? = null,// 场景图标
    var userId: String? = null,// 用户id
    var type: String? = null,//场景类型
    var status: String? = null,//场景状态
    //场景执行配置
    var execType: String? = null,
    var createDate: String? = null,//创建日期
    var updateDate: String? = null,
    var remark: String? = null,
    var primaryAreaId: String? = null,
    var primaryAreaName: String? = null,
    var secondaryAreaId: String? = null,
    var secondaryAreaName: String? = null,
    var reserved1: String? = null,
    var reserved2: String? = null,
    var reserved3: String? = null,
    var reserved4: String? = null,
    var reserved5: String? = null,
    var reserved6: String? = null,
    //关联的网关id
    var gwId: String? = null
) : Serializable, ViewTypeItem, PinyinSearchHelper.PinyinSource, IControllable,
    IHomeItem, HomeListItem {
    /**
     * Left at 0 so Room assigns a fresh key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var entityId: Long = 0
    override fun chinese(): String {
        return name
    }

    /**
     * Not stored, so every scene read from the table starts with 0.
     */
    @Ignore
    override var controlState: Int = 0

    override val homeItemHostId: String
        get() = hostId

    override val homeItemId: String
        get() = id

    /**
     * The order argument, which may be null, is handed unchanged to the mapper.
     */
    override fun createHomeItem(order: Int?): HomeItem {
        return toHomeItem(order)
    }

    /**
     * Marked ignored so the fixed SCENE type never becomes a column.
     */
    @Ignore
    override val viewHolderType: ViewHolderType = ViewHolderType.SCENE
}
