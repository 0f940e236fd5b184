/*
 * Builds an infrared forwarder control command addressed by device id, type id and key id. The
 * DataPublish envelope is fixed in the constructor to opcmd 01005, opcode x and type app. No
 * argument is checked, so under Gson's default settings a null id is simply left out of the JSON.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class InfraredForwarderControlDevicePublish extends DataPublish {
    /**
     * Sent under the key onoff and preset to a fixed operation string, so it changes only through
     * setOnOrOff.
     */
    @SerializedName("onoff")
    private String onOrOff = "mem_ir_opera";
    /**
     * Written under the key id, not device_id as in the other infrared requests.
     */
    @SerializedName("id")
    private String deviceId;
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("key_id")
    private String keyId;

    public InfraredForwarderControlDevicePublish(String userId,
                                                 String hostId,
                                                 String deviceId,
                                                 String typeId,
                                                 String keyId) {
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.keyId = keyId;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01005");
        setOpCode("x");
        setSubtype("alnonix-zigbee");
        setType("app");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getOnOrOff() {
        return onOrOff;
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

    public void setOnOrOff(String onOrOff) {
        this.onOrOff = onOrOff;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
