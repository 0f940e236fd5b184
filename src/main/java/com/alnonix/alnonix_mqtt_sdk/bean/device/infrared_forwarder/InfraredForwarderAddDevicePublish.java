/*
 * Builds the request that adds a device to an infrared forwarder, carrying the device description
 * as a nested InfraredDevice object under config. It does not extend DataPublish but declares its
 * own opcmd, opcode, subtype and type fields, preset and without setters, so only the user, host,
 * device id and config vary. Its opcmd and subtype match the read request in
 * InfraredForwarderDeviceList, which uses opcode r instead of w.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;

public class InfraredForwarderAddDevicePublish {
    @SerializedName("opcmd")
    private String opCmd = "10041";
    @SerializedName("opcode")
    private String opCode = "w";
    private String subtype = "alnonix-config";
    private String type = "config";
    @SerializedName("user_id")
    private String userId;
    @SerializedName("host_id")
    private String hostId;
    @SerializedName("device_id")
    private String deviceId;
    private InfraredDevice config;

    public InfraredForwarderAddDevicePublish(String userId,
                                             String hostId,
                                             String deviceId,
                                             InfraredDevice config) {
        this.userId = userId;
        this.hostId = hostId;
        this.deviceId = deviceId;
        this.config = config;
    }

    public InfraredDevice getConfig() {
        return config;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setConfig(InfraredDevice config) {
        this.config = config;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
