/*
 * Holds the outgoing request for a device on the 485 bus, adding device addressing fields to the
 * DataPublish envelope. Device-specific Publish classes extend it and fill each field in their
 * constructors through these setters. Gson then writes each field under the key in its
 * SerializedName annotation, or under the field name for seq and value.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device._485;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class _485Publish extends DataPublish {
    @SerializedName("commu_mode")
    private String commMode;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_subtype")
    private String deviceSubtype;
    @SerializedName("device_type")
    private String deviceType;
    /**
     * The device Publish constructors here never call setSeq, so seq stays null, and under default
     * settings Gson leaves null fields out of the JSON it writes.
     */
    private String seq;
    @SerializedName("subcmd")
    private String subCmd;
    private String value;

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

    public String getValue() {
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

    public void setValue(String value) {
        this.value = value;
    }
}
