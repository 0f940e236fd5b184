/*
 * Carries only a host id, fixed at construction; no scene data travels with it.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class GetScenesComplete {
    public final String hostId;

    public GetScenesComplete(String hostId) {
        this.hostId = hostId;
    }
}
