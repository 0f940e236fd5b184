/*
 * Immutable message of three strings, hostId, hostName and newName, all set by the single
 * constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

/**
 * 主机创建完成使用新主机名
 */
public class HomeNewName {
    public final String hostId, hostName, newName;

    public HomeNewName(String hostId, String hostName, String newName) {
        this.hostId = hostId;
        this.hostName = hostName;
        this.newName = newName;
    }
}
