/*
 * Outgoing request that names a device, and the reply that reports its date_code. Publish
 * identifies the device by id, device_type and zone_id. Recv gets back the same three keys plus
 * date_code and report_time. Every value is a plain string, so nothing here checks its format.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class DeviceDate {

    /**
     * This sends opCmd "01019" with subtype "alnonix-zigbee". The other app-type messages in this
     * package use "zigbee".
     */
    public static class Publish extends DataPublish {

        private String id;
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("zone_id")
        private String zoneId;

        /**
         * zoneId is set here along with id and deviceType, so the request carries zone_id from
         * construction. Passing null leaves that key out under Gson's default settings.
         */
        public Publish(String userId, String hostId, String id, String deviceType, String zoneId) {
            super();
            this.id = id;
            this.deviceType = deviceType;
            this.zoneId = zoneId;
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd("01019");
            super.setOpCode("x");
            super.setSubtype("alnonix-zigbee");
            super.setType("app");
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getId() {
            return id;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    /**
     * Reply read by Gson, where any key missing from the JSON leaves its field null.
     */
    public static class Recv extends DataRecv {
        /**
         * Read from the key date_code and kept as a raw string, without parsing or validation.
         */
        @SerializedName("date_code")
        private String dateCode;
        @SerializedName("device_type")
        private String deviceType;
        private String id;
        /**
         * Like date_code, the report time stays as the raw string from the JSON.
         */
        @SerializedName("report_time")
        private String reportTime;
        @SerializedName("zone_id")
        private String zoneId;


        public String getDateCode() {
            return dateCode;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getId() {
            return id;
        }

        public String getReportTime() {
            return reportTime;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setDateCode(String dateCode) {
            this.dateCode = dateCode;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setReportTime(String reportTime) {
            this.reportTime = reportTime;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
