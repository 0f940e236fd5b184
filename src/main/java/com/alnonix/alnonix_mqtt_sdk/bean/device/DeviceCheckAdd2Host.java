/*
 * Asks which host a device is bound to. Publish sends opCmd "01" and opCode "qry_device_bindhost"
 * with an empty config, type and subtype. Recv reads the answer's bindhostid and device_code.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class DeviceCheckAdd2Host {

    public static class Publish extends DataPublish {
        /**
         * Named deviceId in Java but sent as device_code, the same key that Recv reads back.
         */
        @SerializedName("device_code")
        private String deviceId;

        /**
         * No super() is written here. The superclass no-argument constructor runs implicitly
         * before these setters.
         */
        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd("01");
            super.setOpCode("qry_device_bindhost");
            super.setSubtype("");
            super.setType("");
        }
    }

    public static class Recv extends DataRecv {
        @SerializedName("bindhostid")
        private String bindHostId;
        @SerializedName("device_code")
        private String deviceId;

        public String getBindHostId() {
            return bindHostId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setBindHostId(String bindHostId) {
            this.bindHostId = bindHostId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

}
