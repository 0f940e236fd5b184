/*
 * Immutable message holding a device id and an icon code, both fixed at construction.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class DeviceIconChange {
    public final String deviceId;
    public final String iconCode;

    public DeviceIconChange(String deviceId, String iconCode) {
        this.deviceId = deviceId;
        this.iconCode = iconCode;
    }
}
