/*
 * Carries a camera's current Wi-Fi settings as a mutable value object: mode, channel and security
 * ints, four key strings each with a bits int, a default-key int, the passphrase and SSID, one
 * signal int and the camera id. Getters come first in alphabetical order, then setters in the same
 * order, and each only returns or overwrites its field with no checks. Unlike SdCard it does not
 * implement Serializable.
 */
package com.taltatro.camerasdk.bean;

public class WifiCurrent {
    private int enable;
    private int mode;
    private int channel;
    private int authType;
    private int encrypt;
    private int keyFormat;
    /**
     * defKey is a bare int; nothing here links it to key1 through key4 or checks its range.
     */
    private int defKey;
    private String key1;
    private String key2;
    private String key3;
    private String key4;
    /**
     * Each keyNBits is stored apart from its keyN string, so a caller changing a key must set its
     * bits field too; the class never derives one from the other.
     */
    private int key1Bits;
    private int key2Bits;
    private int key3Bits;
    private int key4Bits;
    /**
     * String fields default to null, not empty, until their setters run.
     */
    private String wpaPsk;
    private String ssid;
    private int dbm0;
    private String cameraId;

    public int getAuthType() {
        return authType;
    }

    public String getCameraId() {
        return cameraId;
    }

    public int getChannel() {
        return channel;
    }

    public int getDbm0() {
        return dbm0;
    }

    public int getDefKey() {
        return defKey;
    }

    public int getEnable() {
        return enable;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public String getKey1() {
        return key1;
    }

    public int getKey1Bits() {
        return key1Bits;
    }

    public String getKey2() {
        return key2;
    }

    public int getKey2Bits() {
        return key2Bits;
    }

    public String getKey3() {
        return key3;
    }

    public int getKey3Bits() {
        return key3Bits;
    }

    public String getKey4() {
        return key4;
    }

    public int getKey4Bits() {
        return key4Bits;
    }

    public int getKeyFormat() {
        return keyFormat;
    }

    public int getMode() {
        return mode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWpaPsk() {
        return wpaPsk;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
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

    public void setDefKey(int defKey) {
        this.defKey = defKey;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public void setKey1Bits(int key1Bits) {
        this.key1Bits = key1Bits;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public void setKey2Bits(int key2Bits) {
        this.key2Bits = key2Bits;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public void setKey3Bits(int key3Bits) {
        this.key3Bits = key3Bits;
    }

    public void setKey4(String key4) {
        this.key4 = key4;
    }

    public void setKey4Bits(int key4Bits) {
        this.key4Bits = key4Bits;
    }

    public void setKeyFormat(int keyFormat) {
        this.keyFormat = keyFormat;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * The passphrase is held as a plain String and returned as is by getWpaPsk.
     */
    public void setWpaPsk(String wpaPsk) {
        this.wpaPsk = wpaPsk;
    }
}
