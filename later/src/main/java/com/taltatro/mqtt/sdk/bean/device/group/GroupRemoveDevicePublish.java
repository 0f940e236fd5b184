/*
 * Builds the request that takes one device out of a group. It sends the group id, plus the device
 * id under the key id, with opCode dd and the routing values shared with the other group messages.
 */
package com.taltatro.mqtt.sdk.bean.device.group;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import com.google.gson.annotations.SerializedName;

/**
 * @describe 移除分组中设备
 */
public class GroupRemoveDevicePublish extends DataPublish {

    @SerializedName("groupid")
    private String groupId;
    @SerializedName("id")
    private String deviceId;

    /**
     * The zgbmac field declared further down gets local from its initializer. That initializer
     * runs before this constructor body even though it is written later, and the field has no
     * setter, so each instance built here sends local.
     */
    public GroupRemoveDevicePublish(String userId, String hostId, String groupId,String deviceId) {
        this.groupId = groupId;
        this.deviceId = deviceId;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10061");
        setOpCode("dd");
        setSubtype("alnonix-config");
        setType("config");
    }

    /**
     * 追加 设备zgb为固定值 "zgbmac": "local"
     */
    @SerializedName("zgbmac")
    private String zigbeeMac = "local";

    public String getDeviceId() {
        return deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
