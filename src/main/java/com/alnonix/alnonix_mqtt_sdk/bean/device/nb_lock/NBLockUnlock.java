/*
 * Pairs the unlock request with its reply: Publish fixes the header fields in its constructor and
 * leaves the lock's id, password and reg to setters, and Recv reads back the lock id and a result
 * string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * Remote unlock of an NB lock through the cloud, and its result.
 */
public class NBLockUnlock {

    public static class Publish extends DataPublish {
        /**
         * Sent as device_code; the same key fills deviceId in Recv, so a reply can be matched to
         * its request by id.
         */
        @SerializedName("device_code")
        private String deviceId;
        private String password;
        private String reg;

        /**
         * Subtype and type are empty; deviceId, password and reg stay null until their setters are
         * called.
         */
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01020");
            setOpCode("x");
            setSubtype("");
            setType("");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getReg() {
            return reg;
        }

        public void setReg(String reg) {
            this.reg = reg;
        }
    }

    public static class Recv extends DataRecv {
        @SerializedName("device_code")
        private String deviceId;
        private String result;

        public String getDeviceId() {
            return deviceId;
        }

        public String getResult() {
            return result;
        }
    }
}
