/*
 * Immutable holder for a single host id, set once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class HostNew {
    public final String hostId;

    public HostNew(String hostId) {
        this.hostId = hostId;
    }
}
