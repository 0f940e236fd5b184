/*
 * Pairs the "sync_record" request with the record reply it produces. Publish sends only the shared
 * lock fields. Gson fills Recv from the reply, which exposes the device id, user id, zone, report
 * time and a list of Config entries, each with an id, an integer unlock mode and a time string.
 * JDLockGetRecord.Recv extends this Recv, so changing these fields changes both replies.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class JDLockSyncRecord {

    public static class Publish extends JDLockDataPublish {

        public Publish(String userId, String hostId, String deviceId, String deviceType) {
            super(userId, hostId, deviceId, deviceType, "sync_record");
        }
    }

    /**
     * Unlike JDLockPasswordRecv, the id here is bound by field name with no annotation, so
     * renaming the field changes the JSON key it reads.
     */
    public static class Recv extends DataRecv{
        private String id;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("zone_id")
        private String zoneId;
        @SerializedName("report_time")
        private String reportTime;
        /**
         * Null when the reply omits "config".
         */
        private List<Config> config;

        public List<Config> getConfig() {
            return config;
        }

        public String getId() {
            return id;
        }

        public String getReportTime() {
            return reportTime;
        }

        public String getUserId() {
            return userId;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setReportTime(String reportTime) {
            this.reportTime = reportTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }


        public static class Config {
            private String id;
            /**
             * Read as an int, so an absent unlock_mode reads as 0, and a value that is not numeric
             * makes Gson fail to parse the whole reply.
             */
            @SerializedName("unlock_mode")
            private int unlockMode;
            private String time;

            public String getId() {
                return id;
            }

            public String getTime() {
                return time;
            }

            public int getUnlockMode() {
                return unlockMode;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setUnlockMode(int unlockMode) {
                this.unlockMode = unlockMode;
            }
        }
    }
}
