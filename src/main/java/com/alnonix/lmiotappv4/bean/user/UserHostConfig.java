/*
 * Plain mutable holder of five strings with a getter and setter for each. It has only the implicit
 * no-argument constructor, so every field is null until its setter runs. No setter checks, trims
 * or rejects its argument, and null is stored as given.
 */
package com.alnonix.lmiotappv4.bean.user;

public class UserHostConfig {
    private String hostId;
    private String hostMark;
    /**
     * Kept as one string; nothing here splits out a port or checks its form.
     */
    private String serverIp;
    private String userId;
    private String username;

    public String getHostId() {
        return hostId;
    }

    public String getHostMark() {
        return hostMark;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setHostMark(String hostMark) {
        this.hostMark = hostMark;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
