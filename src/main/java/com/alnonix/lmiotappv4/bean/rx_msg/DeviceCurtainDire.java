/*
 * Immutable pair of a device id and a dire string, both fixed once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class DeviceCurtainDire {
    public final String deviceId;

    public final String dire;

    public DeviceCurtainDire(String deviceId, String dire) {
        this.deviceId = deviceId;
        this.dire = dire;
    }
}
