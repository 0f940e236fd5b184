/*
 * Models a sensor report: zone_id and zone_status for zoned sensors, plus temperature, humidity,
 * lumen, pm25 and voc readings, each mapped from its own sensor_ key. All values stay strings. The
 * zone values have setters, while the readings have only getters, so only deserialization fills
 * the readings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 安防传感器上报数据回复
 */
public class DeviceSensorReportRecv extends
        DataRecv {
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

    /** Readings of a sensor without zones, under the keys the device states use. */
    @SerializedName("sensor_temp")
    private String temperature;
    @SerializedName("sensor_humi")
    private String humidity;
    @SerializedName("sensor_lumen")
    private String lumen;
    @SerializedName("sensor_pm_25")
    private String pm25;
    @SerializedName("sensor_voc")
    private String voc;

    /**
     * A reading absent from the report stays null. No default or unit conversion is applied.
     */
    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getLumen() {
        return lumen;
    }

    public String getPm25() {
        return pm25;
    }

    public String getVoc() {
        return voc;
    }
}
