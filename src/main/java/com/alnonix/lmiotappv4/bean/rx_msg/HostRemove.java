/*
 * Immutable holder for a single host id, set once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class HostRemove {
    public final String hostId;

    public HostRemove(String hostId) {
        this.hostId = hostId;
    }
}
