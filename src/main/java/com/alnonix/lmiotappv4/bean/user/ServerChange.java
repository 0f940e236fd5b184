package com.alnonix.lmiotappv4.bean.user;

/**
 * The server-change QR code's content (DES-decrypted): the MQTT server's address and port, its
 * account and password (may be empty) and the company mark to switch to.
 */
public class ServerChange {
    private String ip;
    private String port;
    private String account;
    private String password;
    private String company;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getCompany() {
        return company;
    }
}
