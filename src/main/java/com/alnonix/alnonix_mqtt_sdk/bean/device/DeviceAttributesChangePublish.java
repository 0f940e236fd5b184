package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Both constructors use opCmd "10013", opCode "u" and an empty config. The five-argument one takes
 * type and subtype from the caller instead of using "config" and "alnonix-config".
 */
public class DeviceAttributesChangePublish extends DataPublish {

    @SerializedName("device_id")
    private String deviceId;


    public DeviceAttributesChangePublish(String userId, String hostId, String deviceId) {
        super();
        this.deviceId = deviceId;
        super.setUserId(userId);
        super.setHostId(hostId);
        super.setConfig("");
        super.setOpCmd("10013");
        super.setOpCode("u");
        super.setSubtype("alnonix-config");
        super.setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceAttributesChangePublish(String userId, String hostId, String deviceId, String type, String subtype) {
        super();
        this.deviceId = deviceId;
        super.setUserId(userId);
        super.setHostId(hostId);
        super.setConfig("");
        super.setOpCmd("10013");
        super.setOpCode("u");
        super.setSubtype(subtype);
        super.setType(type);
    }
}
