/*
 * Holds one Wi-Fi network entry from a camera scan: mode, channel, MAC, SSID, a security int, two
 * signal ints and the owning camera id, each exposed through a plain getter and setter with no
 * checks.
 */
package com.taltatro.camerasdk.bean;

public class WifiScan {
    private int mode;
    private int channel;
    private String mac;
    private String ssid;
    private int security;
    /**
     * dbm0 and dbm1 are set separately; nothing here orders them or derives one from the other.
     */
    private int dbm0;
    private int dbm1;
    /**
     * Null until setCameraId runs.
     */
    private String cameraId;

    public String getCameraId() {
        return cameraId;
    }

    public int getChannel() {
        return channel;
    }

    public int getDbm0() {
        return dbm0;
    }

    public int getDbm1() {
        return dbm1;
    }

    public String getMac() {
        return mac;
    }

    public int getMode() {
        return mode;
    }

    public int getSecurity() {
        return security;
    }

    public String getSsid() {
        return ssid;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDbm0(int dbm0) {
        this.dbm0 = dbm0;
    }

    public void setDbm1(int dbm1) {
        this.dbm1 = dbm1;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
