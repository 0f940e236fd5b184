package com.taltatro.mqtt.sdk.bean.device.group;

import com.taltatro.mqtt.sdk.bean.base.DataPublish;

import x6.b_2;

/**
 * @describe 移除分组中设备
 */
public class GroupRemoveDevicePublish extends DataPublish {

    @b_2("groupid")
    private String groupId;
    @b_2("id")
    private String deviceId;

    /**
     * Removes one device per request, opCode "dd" on command 10061. The zgbmac value comes only
     * from the field initializer and has no setter, so it cannot vary per request.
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
    @b_2("zgbmac")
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
