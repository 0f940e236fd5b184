/*
 * Immutable message pairing a device id with a device name, both set once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class DeviceRename {
    public final String deviceId;
    public final String deviceName;

    public DeviceRename(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
