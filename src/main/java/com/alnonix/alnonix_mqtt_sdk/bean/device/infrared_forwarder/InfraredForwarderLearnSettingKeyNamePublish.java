/*
 * Request body that saves a name, sequence and image id for a learned key on a device. The
 * constructor sets only the user and host ids and the header codes. The six body fields must be
 * set through the setters before the object is sent.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 设置key名保存设备
 */

public class InfraredForwarderLearnSettingKeyNamePublish extends DataPublish {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("type_id")
    private String typeId;

    @SerializedName("key_id")
    private String keyId;

    /**
     * key_seq and img_id use the same JSON names as the matching fields of
     * InfraredForwarderLearnedKeys.Recv.Key.
     */
    @SerializedName("key_seq")
    private String keySeq;

    @SerializedName("key_name")
    private String keyName;

    @SerializedName("img_id")
    private String imgId;


    public InfraredForwarderLearnSettingKeyNamePublish(String uid, String hostId) {
        super();
        setUserId(uid);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10042");
        // This request uses op code "u" with op command "10042". The remove-key request uses "d"
        // with the same command, and the learned-key list request uses "r".
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImgId() {
        return imgId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeySeq() {
        return keySeq;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeySeq(String keySeq) {
        this.keySeq = keySeq;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
