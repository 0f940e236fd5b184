/*
 * Holds a lock's reply listing its passwords, read from JSON into a DataRecv subclass. The top
 * level gives the device ("id"), the zone ("zone_id"), a report time string and the list under
 * "config". Each list entry is a Pwd with an id, unlock mode, password ("passwd"), permission
 * ("permiss"), start and end times and a disabled flag ("is_disable").
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class JDLockPasswordRecv extends DataRecv {
    /**
     * Stays null when the reply has no "config" key, because Gson leaves absent fields at their
     * default, so callers must check before iterating.
     */
    private List<Pwd> config;
    @SerializedName("id")
    private String deviceId;
    @SerializedName("report_time")
    private String reportTime;
    @SerializedName("zone_id")
    private String zoneId;

    public List<Pwd> getConfig() {
        return config;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setConfig(List<Pwd> config) {
        this.config = config;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Every value except the disabled flag is held as a String, including unlock_mode, which
     * JDLockSyncRecord.Config reads as an int instead.
     */
    public static class Pwd {
        private String id;
        @SerializedName("unlock_mode")
        private String mode;
        @SerializedName("passwd")
        private String password;
        @SerializedName("permiss")
        private String permission;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        /**
         * Gson binds this field through the annotation, so the isDisable/setDisable accessor names
         * do not affect the JSON key, and a missing key reads as false.
         */
        @SerializedName("is_disable")
        private boolean isDisable;

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getMode() {
            return mode;
        }

        public String getPassword() {
            return password;
        }

        public String getPermission() {
            return permission;
        }

        public String getStartTime() {
            return startTime;
        }

        public boolean isDisable() {
            return isDisable;
        }

        public void setDisable(boolean disable) {
            isDisable = disable;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
