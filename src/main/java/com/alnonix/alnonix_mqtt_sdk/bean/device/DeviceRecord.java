/*
 * Requests a device's records from a host and models the reply. Publish adds id and opt to a
 * DataPublish header fixed to opcmd 10033, opcode "r", subtype "alnonix-config" and type "config",
 * with config set to "". Recv reads the reply's config array into Record entries whose values are
 * all strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * 设备记录
 */
public class DeviceRecord {
    public static class Publish extends DataPublish {
        private String id;
        private String opt;

        public Publish(String userId, String hostId, String id, String opt) {
            this.id = id;
            this.opt = opt;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10033");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getId() {
            return id;
        }

        public String getOpt() {
            return opt;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }
    }

    /**
     * Null when the reply has no config key; an empty array gives an empty list.
     */
    public static class Recv extends DataRecv {
        private List<Record> config;

        public List<Record> getConfig() {
            return config;
        }

        public void setConfig(List<Record> config) {
            this.config = config;
        }

        /**
         * execTime, recordType, reportStatus and reportTime come from their snake_case keys. id,
         * name and status match keys spelled like the fields. No time format or status value is
         * checked, so callers parse the text themselves.
         */
        public static class Record {
            @SerializedName("exec_time")
            private String execTime;
            private String id;
            private String name;
            @SerializedName("record_type")
            private String recordType;
            @SerializedName("report_status")
            private String reportStatus;
            @SerializedName("report_time")
            private String reportTime;
            private String status;

            public String getExecTime() {
                return execTime;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRecordType() {
                return recordType;
            }

            public String getReportStatus() {
                return reportStatus;
            }

            public String getReportTime() {
                return reportTime;
            }

            public String getStatus() {
                return status;
            }

            public void setExecTime(String execTime) {
                this.execTime = execTime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRecordType(String recordType) {
                this.recordType = recordType;
            }

            public void setReportStatus(String reportStatus) {
                this.reportStatus = reportStatus;
            }

            public void setReportTime(String reportTime) {
                this.reportTime = reportTime;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
