/*
 * Carries only a host id, fixed at construction, with no payload.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class GetDevicesComplete {
    public final String hostId;

    public GetDevicesComplete(String hostId) {
        this.hostId = hostId;
    }
}
