package com.alnonix.lmiotappv4.model.mapper

import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.lmiotappv4.model.Scene

/** The home page entry of a device, at [order] (0 when none is given). */
fun Device.toHomeItem(order: Int? = null): HomeItem =
    HomeItem(hostId, HomeItem.DEVICE, order ?: 0, deviceId, deviceImg ?: "", deviceName, secondaryAreaName ?: "").also {
        it.status = status
        it.online = online
        it.onNet = onNet
        it.device = this
    }

fun Scene.toHomeItem(order: Int? = null): HomeItem =
    HomeItem(hostId, HomeItem.SCENE, order ?: 0, id, img ?: "", name, secondaryAreaName ?: "").also {
        it.status = status
        it.scene = this
    }

fun Area.toHomeItem(order: Int? = null): HomeItem =
    HomeItem(hostId, HomeItem.AREA, order ?: 0, id, img, name, parentName).also {
        it.status = status
        it.area = this
    }

/** The import list's row of a home page entry. */
fun HomeItem.toHomeImportItem(): item.HomeImportItem.Header = item.HomeImportItem.Header(name, 0, this, 1)
