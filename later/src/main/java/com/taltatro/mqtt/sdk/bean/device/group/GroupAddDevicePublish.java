/*
 * Builds the request that assigns a list of devices to a named group. The constructor stores the
 * three group fields and fills the inherited routing fields. It uses opCode w with the opCmd,
 * subtype and type that the other group messages in this package also use.
 */
package com.taltatro.mqtt.sdk.bean.device.group;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * @describe 分组添加设备
 */
public class GroupAddDevicePublish extends DataPublish {

    @SerializedName("groupid")
    private String groupId;
    /**
     * The list reference is stored as given, not copied, so a caller that changes the list before
     * serialization changes what is sent.
     */
    @SerializedName("deviceids")
    private List<String> deviceIds;
    @SerializedName("groupname")
    private String groupName;

    public GroupAddDevicePublish(String userId, String hostId,String groupId, String groupName, List<String> deviceIds) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.deviceIds = deviceIds;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10061");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
