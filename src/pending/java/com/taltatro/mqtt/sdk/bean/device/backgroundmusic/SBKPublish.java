package com.taltatro.mqtt.sdk.bean.device.backgroundmusic;

import com.taltatro.mqtt.sdk.bean.base.DataPublish;

import x6.b_2;

/**
 * There is no constructor, so every field stays null until its setter runs. Callers must fill in
 * the device ids, comm mode, subcmd and seq themselves.
 */
public class SBKPublish extends DataPublish {
    @b_2("commu_mode")
    private String commMode;
    @b_2("device_id")
    private String deviceId;
    @b_2("device_subtype")
    private String deviceSubtype;
    @b_2("device_type")
    private String deviceType;
    private String seq;
    @b_2("subcmd")
    private String subCmd;
    /**
     * Typed as Object so any payload can be attached; nothing here checks its shape.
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
