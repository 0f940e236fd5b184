/*
 * Immutable holder for one device id, fixed at construction.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class NbAuthorization {
    public final String deviceId;

    public NbAuthorization(String deviceId) {
        this.deviceId = deviceId;
    }
}
