/*
 * Holds the settings for one MQTT connection as a mutable bean. Each field starts with the default
 * written beside it, and the setters overwrite values with no range or null checks, so zero,
 * negative numbers or null strings are stored and handed back exactly as given.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.mqtt;

public class ConnectOption {

    /**
     * These numeric defaults are what a caller gets from an instance whose setters were never
     * called; the code gives them no units or limits of its own.
     */
    private int     clientFlag           = 1;
    private int     clientPersistence    = 1;
    private int     connectionTimeout    = 10;
    private int     maxReconnectDelay    = 30000;
    private int     keepAliveInterval    = 60;
    private int     maxInflight          = 50;
    /**
     * Credentials start as empty strings, not null, so the getters return a non-null value until a
     * setter stores null.
     */
    private String  userName             = "";
    private String  password             = "";
    /**
     * The broker ("host:port") a connection made from this option goes to; the later program's
     * TaltatroMqtt takes it from here (the program passes the server name to createConnect).
     */
    private String  serverUri;

    /**
     * Returns null until setServerUri is called, since serverUri, unlike the other fields, has no
     * initializer.
     */
    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public int getClientFlag() {
        return clientFlag;
    }

    public int getClientPersistence() {
        return clientPersistence;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getMaxInflight() {
        return maxInflight;
    }

    public int getMaxReconnectDelay() {
        return maxReconnectDelay;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public void setClientFlag(int clientFlag) {
        this.clientFlag = clientFlag;
    }

    public void setClientPersistence(int clientPersistence) {
        this.clientPersistence = clientPersistence;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setMaxInflight(int maxInflight) {
        this.maxInflight = maxInflight;
    }

    public void setMaxReconnectDelay(int maxReconnectDelay) {
        this.maxReconnectDelay = maxReconnectDelay;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
