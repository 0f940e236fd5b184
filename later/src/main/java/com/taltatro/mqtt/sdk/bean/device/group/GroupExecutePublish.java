/*
 * Builds a group command that carries an onoff value: the constructor stores the group id, zigbee
 * MAC and onoff as the request's own JSON fields and fills the fixed routing fields inherited from
 * DataPublish.
 */
package com.taltatro.mqtt.sdk.bean.device.group;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import com.google.gson.annotations.SerializedName;

public class GroupExecutePublish extends DataPublish {

    @SerializedName("groupid")
    private String groupId;

    /**
     * Has no SerializedName, so Gson writes it under the key onoff, the field name as written.
     */
    private String onoff;

    @SerializedName("zgbmac")
    private String zigbeeMac;

    /**
     * Unlike the group config requests, this goes out as a zigbee command: opCmd "01041", opCode
     * "x", type "zigbee". onoff is passed through unchecked.
     */
    public GroupExecutePublish(String userId, String hostId, String groupId, String zigbeeMac, String onoff) {
        this.groupId = groupId;
        this.onoff = onoff;
        this.zigbeeMac = zigbeeMac;
        setUserId(userId);
        setHostId(hostId);
        // Config is sent empty; the group, MAC and switch data travel in this class's three fields
        // instead.
        setConfig("");
        setOpCmd("01041");
        setOpCode("x");
        setSubtype("alnonix-zigbee");
        setType("zigbee");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOnoff() {
        return onoff;
    }

    public String getZigbeeMac() {
        return zigbeeMac;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public void setZigbeeMac(String zigbeeMac) {
        this.zigbeeMac = zigbeeMac;
    }
}
