package com.alnonix.lmiotappv4.model.mapper

import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv
import com.alnonix.lmiotappv4.model.Device

/** The stored form of a device that a host reports added. */
fun DeviceAdd2HostRecv.AddDevice.toDbDevice(hostId: String): Device = Device(
    hostId = hostId,
    deviceId = id ?: "",
    deviceName = name ?: "",
    deviceType = type ?: "",
    zoneId = zoneCode ?: "",
    online = online,
    onNet = onNet,
    communicationMode = communicationMode,
    mac = mac,
    ep = ep,
    primaryAreaName = areaName,
    dateCode = dateCode
)
