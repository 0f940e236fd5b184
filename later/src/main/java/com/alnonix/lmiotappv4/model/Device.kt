package com.alnonix.lmiotappv4.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.alnonix.lmiotappv4.utils.PinyinSearchHelper
import entity.HomeListItem
import java.io.Serializable

/** A device of a host, as the device table (schema version 8) keeps it. */
@Entity(tableName = "device", indices = [Index(value = ["deviceId"], unique = true)])
data class Device(
    var hostId: String = "",
    var deviceId: String = "",
    var deviceName: String = "",
    var deviceType: String = "",
    var zoneId: String = "",
    var deviceImg: String? = null,
    var status: String? = null,
    var online: String? = null,
    var onNet: String? = null,
    var communicationMode: String? = null,
    var hardwareVersion: String? = null,
    var softwareVersion: String? = null,
    var stackVersion: String? = null,
    var manufacturerName: String? = null,
    var modelId: String? = null,
    var rssi: String? = null,
    var mac: String? = null,
    var ep: String? = null,
    var primaryAreaId: String? = null,
    var primaryAreaName: String? = null,
    var secondaryAreaId: String? = null,
    var secondaryAreaName: String? = null,
    var createDate: String? = null,
    var dateCode: String? = null,
    var content: String? = null,
    var manufacturerId: String? = null,
    var imageType: String? = null,
    var firmwareVersion: String? = null
) : Serializable, PinyinSearchHelper.PinyinSource, HomeListItem {

    /**
     * Declared in the body, so it is outside the data-class equals, hashCode and copy; two Devices
     * differing only in entityId compare equal. The value 0 lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var entityId = 0

    /** Pinyin search and sorting go by the device's name. */
    override fun chinese(): String = deviceName
}
