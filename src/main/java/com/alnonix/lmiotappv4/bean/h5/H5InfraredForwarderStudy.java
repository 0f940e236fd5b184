/*
 * Gson bean of two strings, a device id from device_id and a type id from type_id. Both stay null
 * if their keys are missing.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

public class H5InfraredForwarderStudy {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("type_id")
    private String typeId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
