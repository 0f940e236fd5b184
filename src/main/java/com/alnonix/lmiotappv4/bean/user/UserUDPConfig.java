package com.alnonix.lmiotappv4.bean.user;

import java.io.Serializable;

/**
 * A background-music host's configuration QR code: how to hand it the host config, over the cloud
 * (mode "wan": publish on its topic) or on the LAN (UDP to ip:port).
 */
public class UserUDPConfig implements Serializable {
    private String mode;
    private String topic;
    private String ip;
    private int port;

    public String getMode() {
        return mode;
    }

    public String getTopic() {
        return topic;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
