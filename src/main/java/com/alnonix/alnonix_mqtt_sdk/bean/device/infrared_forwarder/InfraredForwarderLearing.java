/*
 * Holds the request and reply bodies for learning an infrared key on a device. Publish is built
 * with the user and host ids and fixed header codes, and its device, type and key fields are
 * filled in through setters. Recv is filled by Gson from the reply JSON. The SerializedName
 * annotations map Java fields to wire keys, so state in Publish and onOrOff in Recv both travel as
 * "onoff". Publish sends the device under "id", while the config requests in this package use
 * "device_id".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 学习红外key
 */

public class InfraredForwarderLearing {
    public static class Publish extends DataPublish {
        @SerializedName("id")
        private String deviceId;
        @SerializedName("type_id")
        private String typeId;
        @SerializedName("key_id")
        private String keyId;
        @SerializedName("onoff")
        private String state;
        @SerializedName("key_name")
        private String keyName;


        /**
         * Unlike the config requests in this package, this constructor takes no device or key
         * values and does not call setConfig. Its header values are op command "01005", op code
         * "x", subtype "zigbee" and type "app". Set the body fields with the setters before the
         * object is serialized.
         */
        public Publish(String uid, String hostId) {
            super();
            setUserId(uid);
            setHostId(hostId);
            setOpCmd("01005");
            setOpCode("x");
            setSubtype("zigbee");
            setType("app");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getKeyName() {
            return keyName;
        }

        public String getState() {
            return state;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }


    /**
     * Reply to the learning request, carrying the same device, type and key fields as Publish plus
     * a result value.
     */
    public static class Recv extends DataRecv {
        @SerializedName("id")
        private String deviceId;
        @SerializedName("key_id")
        private String keyId;
        @SerializedName("key_name")
        private String keyName;
        /**
         * The reply's "onoff" value lands here; it is the same key that Publish fills from its
         * state field.
         */
        @SerializedName("onoff")
        private String onOrOff;
        @SerializedName("type_id")
        private String typeId;
        /**
         * This field has no SerializedName, so Gson reads it from the JSON key "result" by its
         * field name.
         */
        private String result;

        public String getDeviceId() {
            return deviceId;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getKeyName() {
            return keyName;
        }

        public String getOnOrOff() {
            return onOrOff;
        }

        public String getResult() {
            return result;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public void setOnOrOff(String onOrOff) {
            this.onOrOff = onOrOff;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }

}
