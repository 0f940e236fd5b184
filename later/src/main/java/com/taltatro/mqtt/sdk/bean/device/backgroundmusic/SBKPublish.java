/*
 * Carries the device-addressed fields of an outgoing background-music request on top of
 * DataPublish, with Gson mapping each Java name to its wire key, for example commMode to
 * commu_mode. There is no constructor, so all fields start null and callers set each one they need
 * before serializing.
 */
package com.taltatro.mqtt.sdk.bean.device.backgroundmusic;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import com.google.gson.annotations.SerializedName;

public class SBKPublish extends DataPublish {
    @SerializedName("commu_mode")
    private String commMode;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_subtype")
    private String deviceSubtype;
    @SerializedName("device_type")
    private String deviceType;
    private String seq;
    @SerializedName("subcmd")
    private String subCmd;
    /**
     * Declared as Object so any payload can be attached. Gson writes it by its runtime type, so a
     * map, a list or a bean each produce their own JSON shape.
     */
    private Object value;

    public String getCommMode() {
        return commMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSeq() {
        return seq;
    }

    public String getSubCmd() {
        return subCmd;
    }

    public Object getValue() {
        return value;
    }

    public void setCommMode(String commMode) {
        this.commMode = commMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSubCmd(String subCmd) {
        this.subCmd = subCmd;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
