/*
 * Immutable holder for a single host id, set once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

/**
 * 导入主机
 */
public class HomeImport {
    public final String hostId;

    public HomeImport(String hostId) {
        this.hostId = hostId;
    }
}
