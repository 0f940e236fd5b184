/*
 * Describes one device registered on an infrared forwarder. It is sent as the nested config of
 * InfraredForwarderAddDevicePublish and returned as each entry of the InfraredForwarderDeviceList
 * reply. SerializedName maps the fields to snake_case JSON keys.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfraredDevice {
    /**
     * Gson honours this Expose only when it is built with excludeFieldsWithoutExposeAnnotation,
     * and that setting would also skip every field here that lacks Expose. Under default Gson,
     * appId is written and read like the other fields.
     */
    @Expose(serialize = false, deserialize = false)
    private String appId;
    @SerializedName("date_time")
    private String dateTime;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("host_id")
    private String hostId;
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("type_name")
    private String typeName;
    @SerializedName("user_id")
    private String userId;
    /**
     * Starts as an empty string rather than null, so a request built without setRemark still
     * carries a remark key.
     */
    private String remark = "";

    public String getAppId() {
        return appId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
