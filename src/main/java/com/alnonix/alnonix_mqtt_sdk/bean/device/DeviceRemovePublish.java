/*
 * Builds the request that removes one device, named by id, from a host, using opcmd "01004",
 * opcode "x" and an empty config.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 删除zigbee设备
 */
public class DeviceRemovePublish extends
        DataPublish {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public DeviceRemovePublish(String userId, String hostId, String id){
        this.id = id;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01004");
        setOpCode("x");
        setSubtype("zigbee");
        setType("app");

    }
    /**
     * Same as the three-argument constructor, except that type and subtype come from the caller
     * instead of being fixed to "app" and "zigbee".
     */
    public DeviceRemovePublish(String userId, String hostId, String id,String type,String subtype) {
        this.id = id;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01004");
        setOpCode("x");
        setSubtype(subtype);
        setType(type);
    }
}
