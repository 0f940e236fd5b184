/*
 * Common base for the lock request payloads. It stores the device id (sent as "id"), the device
 * type (sent as "device_type") and an action string, and presets the inherited envelope fields.
 * Each subclass passes a fixed action to this constructor and adds its own fields.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class JDLockDataPublish extends DataPublish {
    @SerializedName("id")
    private String deviceId;
    @SerializedName("device_type")
    private String deviceType;
    private String action;

    public JDLockDataPublish(String userId, String hostId, String deviceId, String deviceType, String action) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.action = action;
        this.setUserId(userId);
        this.setHostId(hostId);
        // Every lock request gets the same fixed config, opCmd, opCode, subtype and type values,
        // and only the user and host ids come from the caller.
        this.setConfig("");
        this.setOpCmd("01005");
        this.setOpCode("x");
        this.setSubtype("alnonix-zigbee");
        this.setType("app");
    }

    public String getAction() {
        return action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
