/*
 * Request body that removes an infrared forwarder device, identified by its device and type ids.
 * The constructor sets both ids and the fixed header values, so the object can be sent right after
 * construction.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 删除红外转发设备
 */

public class InfraredForwarderRemoveDevicePublish extends DataPublish {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("type_id")
    private String typeId;


    public InfraredForwarderRemoveDevicePublish(String uid, String hostId, String deviceId, String typeId) {
        super();
        this.deviceId = deviceId;
        this.typeId = typeId;
        setUserId(uid);
        setHostId(hostId);
        setConfig("");
        // The device-name setting request shares op command "10041". Op code "d" here versus "u"
        // there tells the two requests apart.
        setOpCmd("10041");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
