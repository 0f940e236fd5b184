/*
 * Request body that removes one learned infrared key, identified by its device, type and key ids.
 * The constructor sets every body field and the fixed header values, so the object can be sent as
 * soon as it is built.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 删除红外钥匙数据
 */

public class InfraredForwarderLearnRemoveKeyPublish extends DataPublish {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("type_id")
    private String typeId;

    @SerializedName("key_id")
    private String keyId;


    public InfraredForwarderLearnRemoveKeyPublish(String uid, String hostId, String deviceId, String typeId, String keyId) {
        super();
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.keyId = keyId;
        setUserId(uid);
        setHostId(hostId);
        setConfig("");
        // The key-name setting and learned-key list requests use this same op command. The op code
        // set on the next line is what sets these three requests apart.
        setOpCmd("10042");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
