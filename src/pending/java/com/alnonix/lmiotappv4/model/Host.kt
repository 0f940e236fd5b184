package com.alnonix.lmiotappv4.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class Host(
    public var id: String = "",
    public var name: String = "",
    public var userTypeCode: String = "",
    public var usable: String = "",
    public var online: String = "",
    public var hostIp: String = "0.0.0.0",
    public var accountCount: String? = null,
    //所属家庭
    public var homeName: String = "",
    public var zigbeeMac: String = "",
    public var zigbeeChannel: String = ""

) : Parcelable {
    @IgnoredOnParcel
    var entityId: Int = 0

    //是否置顶
    @IgnoredOnParcel
    var top: Boolean = false
}
