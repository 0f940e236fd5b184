/*
 * Request body that updates a forwarder device's type name, sent together with the device and type
 * ids that identify the device. The constructor sets all fields and the fixed header values. The
 * setters allow changing the values before the object is sent.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 设置红外转发设备信息
 */

public class InfraredForwarderSettingDeviceNamePublish extends DataPublish{
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("type_id")
    private String typeId;

    /**
     * The new name travels under "type_name", next to the device and type ids.
     */
    @SerializedName("type_name")
    private String typeName;

    public InfraredForwarderSettingDeviceNamePublish(String uid, String hostId, String deviceId,String typeId, String typeName) {
        super();
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.typeName = typeName;
        setUserId(uid);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10041");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
