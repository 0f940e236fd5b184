/*
 * Holds an outgoing request with the same fields and JSON keys as _485Publish, except that value
 * is typed as Object instead of String. The class has only the implicit no-argument constructor,
 * so callers set every field through the setters after construction.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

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
     * Gson serializes value by its runtime class, so a map or bean is written as a nested JSON
     * object and a string as a JSON string. Under default settings a null value is left out.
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
