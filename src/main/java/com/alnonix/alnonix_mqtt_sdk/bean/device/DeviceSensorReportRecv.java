package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 安防传感器上报数据回复
 */
public class DeviceSensorReportRecv extends
        DataRecv {
    /**
     * id has no annotation and maps to the key "id". The zone values come from zone_status and
     * zone_id, and any missing key leaves its field null.
     */
    private String id;
    @SerializedName("zone_status")
    private String zoneStatus;
    @SerializedName("zone_id")
    private String zoneId;

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneStatus() {
        return zoneStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneStatus(String zoneStatus) {
        this.zoneStatus = zoneStatus;
    }
}
