/*
 * Pairs a search request with its replies. Publish sends opCmd 10053 with opCode x, an empty
 * config and a boolean status flag. Recv carries one slave's id, Zigbee MAC, IP and name under the
 * same keys HostSlave uses, but without master_id, time or remark.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class HostSlaveSearch {
    /**
     * Describes a single slave, not a list as HostSlaveList.Recv does.
     */
    public static class Recv extends DataRecv {
        @SerializedName("slave_id")
        private String slaveId;
        @SerializedName("slave_zmac")
        private String slaveZigbeeMac;
        @SerializedName("slave_ip")
        private String slaveIp;
        @SerializedName("slave_name")
        private String slaveName;

        public String getSlaveId() {
            return slaveId;
        }

        public String getSlaveIp() {
            return slaveIp;
        }

        public String getSlaveName() {
            return slaveName;
        }

        public String getSlaveZigbeeMac() {
            return slaveZigbeeMac;
        }

        public void setSlaveId(String slaveId) {
            this.slaveId = slaveId;
        }

        public void setSlaveIp(String slaveIp) {
            this.slaveIp = slaveIp;
        }

        public void setSlaveName(String slaveName) {
            this.slaveName = slaveName;
        }

        public void setSlaveZigbeeMac(String slaveZigbeeMac) {
            this.slaveZigbeeMac = slaveZigbeeMac;
        }

        @Override
        public String toString() {
            return "Recv{" +
                    "slaveId='" + slaveId + '\'' +
                    ", slaveZigbeeMac='" + slaveZigbeeMac + '\'' +
                    ", slaveIp='" + slaveIp + '\'' +
                    ", slaveName='" + slaveName + '\'' +
                    '}';
        }
    }

    public static class Publish extends DataPublish {
        /**
         * Gson writes this under the key status; being primitive, it is never left out the way
         * Gson by default omits a null String field.
         */
        private boolean status;

        public Publish(String userId,
                       String hostId,
                       boolean status) {
            super();
            setUserId(userId);
            setHostId(hostId);
            // config is set to an empty string here, while HostSlaveList.Publish leaves it
            // untouched.
            setConfig("");
            setOpCmd("10053");
            setOpCode("x");
            setSubtype("alnonix-config");
            setType("config");

            setStatus(status);
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
