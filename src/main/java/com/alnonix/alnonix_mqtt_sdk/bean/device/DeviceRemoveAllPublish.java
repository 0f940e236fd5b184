/*
 * Builds the request that removes every zigbee device from a host. Only the user and host ids
 * vary; opcmd is "01003", opcode "x", subtype "zigbee", type "app", and config is "". As a string,
 * the opcmd keeps its leading zero.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 全部删除zigbee设备
 */
public class DeviceRemoveAllPublish extends
        DataPublish {
    public DeviceRemoveAllPublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01003");
        setOpCode("x");
        setSubtype("zigbee");
        setType("app");
    }
}
