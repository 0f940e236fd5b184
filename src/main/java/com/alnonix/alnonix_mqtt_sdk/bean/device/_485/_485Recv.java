/*
 * Holds a device reply from the 485 bus, with the addressing fields of _485Publish but no
 * commu_mode, and a payload of type T. Gson can fill value with the right type only when it
 * deserializes into a subclass that fixes T. Each device therefore declares an empty Recv that
 * extends _485Recv with a concrete type argument.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device._485;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class _485Recv<T> extends DataRecv {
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
     * If Gson deserializes into _485Recv itself, T stays unresolved, so an object payload arrives
     * as a Gson map rather than a typed Value.
     */
    private T value;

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

    public T getValue() {
        return value;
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

    public void setValue(T value) {
        this.value = value;
    }
}
