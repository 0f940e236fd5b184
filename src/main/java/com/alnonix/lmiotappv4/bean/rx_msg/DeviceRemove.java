/*
 * Immutable message naming a device by both deviceId and mac, each fixed at construction.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class DeviceRemove {
    public final String deviceId;
    public final String mac;

    public DeviceRemove(String deviceId, String mac) {
        this.deviceId = deviceId;
        this.mac = mac;
    }
}
