/*
 * Builds the request that removes a whole group, identified by its group id together with a zgbmac
 * value. Only opCode dg sets it apart from the other group messages, which share the same opCmd,
 * subtype and type.
 */
package com.taltatro.mqtt.sdk.bean.device.group;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import com.google.gson.annotations.SerializedName;

/**
 * @describe 删除分组
 */
public class GroupDeletePublish extends DataPublish {

    @SerializedName("groupid")
    private String groupId;

    /**
     * Unlike GroupRemoveDevicePublish, where zgbmac is fixed to local, the caller supplies this
     * value through the constructor.
     */
    @SerializedName("zgbmac")
    private String zigbeeMac;

    public GroupDeletePublish(String userId, String hostId, String groupId, String zigbeeMac) {
        this.groupId = groupId;
        this.zigbeeMac = zigbeeMac;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10061");
        setOpCode("dg");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getZigbeeMac() {
        return zigbeeMac;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setZigbeeMac(String zigbeeMac) {
        this.zigbeeMac = zigbeeMac;
    }
}
