/*
 * Incoming message on top of DataRecv that Gson fills with a device's binding report. It holds the
 * device's id, switch_bind_0, device_type, zone_id, report_time and status, all kept as strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class DeviceBindRecv extends DataRecv {
    /**
     * The JSON key is "id", not "device_id". A payload that uses device_id would leave this field
     * null.
     */
    @SerializedName("id")
    private String deviceId;
    @SerializedName("switch_bind_0")
    private String switchBind0;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("zone_id")
    private String zoneId;
    /**
     * Held as the raw string from the JSON, and nothing here parses it into a time.
     */
    @SerializedName("report_time")
    private String reportTime;
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSwitchBind0() {
        return switchBind0;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSwitchBind0(String switchBind0) {
        this.switchBind0 = switchBind0;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
