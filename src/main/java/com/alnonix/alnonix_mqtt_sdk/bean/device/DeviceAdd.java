/*
 * Pairs an outgoing add-device request built on DataPublish with a reply built on DataRecv that
 * adds a status field. Both Publish constructors set the user, the host, an empty config, the
 * caller's opCmd and opCode "x". They differ only in whether type and subtype are fixed to "app"
 * and "zigbee" or taken from the caller.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class DeviceAdd {

    public static class Publish extends DataPublish {
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("zone_id")
        private String zoneId;

        /**
         * deviceType and zoneId are not set here. Left null, they are left out of the JSON under
         * Gson's default settings unless their setters are called.
         */
        public Publish(String userId, String hostId, String opCmd) {
            super();
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd(opCmd);
            super.setOpCode("x");
            super.setSubtype("zigbee");
            super.setType("app");

        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public Publish(String userId, String hostId, String opCmd, String type, String subtype) {
            super();
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd(opCmd);
            super.setOpCode("x");
            super.setSubtype(subtype);
            super.setType(type);
        }
    }

    public static class Recv extends DataRecv {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String state) {
            this.status = state;
        }
    }

}
