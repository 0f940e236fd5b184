/*
 * Stores a host as a Room row in the "host" table, with a unique index on id, and passes it
 * between components as a Parcelable. writeToParcel and createFromParcel form a matched pair: ten
 * constructor strings are written and then read in the same order. The entityId and top fields are
 * not carried, so a host read back from a parcel has 0 and false.
 */
package com.alnonix.lmiotappv4.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "host", indices = [Index(value = ["id"], unique = true)])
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
    @PrimaryKey(autoGenerate = true)
    var entityId: Int = 0

    //是否置顶
    @IgnoredOnParcel
    @Ignore
    var top: Boolean = false

    // What the parcelize plugin would write (it doesn't run under Maven): the constructor's fields in order.
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        listOf(id, name, userTypeCode, usable, online, hostIp, accountCount, homeName, zigbeeMac, zigbeeChannel)
            .forEach(out::writeString)
    }

    companion object CREATOR : Parcelable.Creator<Host> {
        /**
         * The reads must follow the order in writeToParcel exactly. Only the seventh value,
         * accountCount, is read without !!, so it is the only field that may come back null.
         */
        override fun createFromParcel(parcel: Parcel) = Host(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<Host>(size)
    }
}
