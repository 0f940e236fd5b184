/*
 * Builds the reboot request: the constructor fixes every header field (empty config, opCode x,
 * subtype zigbee, type app) and carries device_type and device_name as extra keys, so callers pass
 * only the user, host and target device.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Reboots one device (opCmd 01011).
 */
public class DeviceRebootPublish extends DataPublish {

    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("device_name")
    private String deviceName;

    /**
     * No argument is checked; a null type or name is kept as null.
     */
    public DeviceRebootPublish(String userId, String hostId, String deviceType, String deviceName) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01011");
        setOpCode("x");
        setSubtype("zigbee");
        setType("app");
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
