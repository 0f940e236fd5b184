/*
 * Builds a config-type message for adding a device. The constructor fixes opCmd "10012", opCode
 * "bw", subtype "alnonix-config" and type "config". The device description travels in the config
 * string passed to the constructor. The nested Config class lists the fields of such a description
 * under their JSON keys, with defaults for most of them. Nothing here turns a Config into that
 * string, so the caller must produce the string before building the message.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class DeviceAdd2Publish extends DataPublish {

    public DeviceAdd2Publish(String userId, String hostId, String config) {
        super();
        super.setUserId(userId);
        super.setHostId(hostId);
        super.setConfig(config);
        super.setOpCmd("10012");
        super.setOpCode("bw");
        super.setSubtype("alnonix-config");
        super.setType("config");
    }

    /**
     * Device description whose fields Gson writes under snake-case keys, for example
     * communicationMode as commun_mode. A Config with only deviceId, deviceName, deviceType and
     * mac set still carries commun_mode "wifi", onoffline "online" and onoffnet "onnet". It also
     * carries empty strings for ep, manufacturer_name, model_id, remark, status and zone_id.
     */
    public static class Config {
        @SerializedName("commun_mode")
        private String communicationMode = "wifi";
        /**
         * deviceId, deviceName, deviceType and mac have no default and stay null until set.
         */
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_name")
        private String deviceName;
        @SerializedName("device_type")
        private String deviceType;
        private String ep = "";
        private String mac;
        @SerializedName("manufacturer_name")
        private String manufacturerName = "";
        @SerializedName("model_id")
        private String modelId = "";
        /**
         * Defaults to "online", and onOffNet below defaults to "onnet". A description of a device
         * in another state must set them explicitly.
         */
        @SerializedName("onoffline")
        private String onOffLine = "online";
        @SerializedName("onoffnet")
        private String onOffNet = "onnet";
        private String remark = "";
        private String status = "";
        @SerializedName("zone_id")
        private String zoneId = "";

        public String getCommunicationMode() {
            return communicationMode;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getEp() {
            return ep;
        }

        public String getMac() {
            return mac;
        }

        public String getManufacturerName() {
            return manufacturerName;
        }

        public String getModelId() {
            return modelId;
        }

        public String getOnOffLine() {
            return onOffLine;
        }

        public String getOnOffNet() {
            return onOffNet;
        }

        public String getRemark() {
            return remark;
        }

        public String getStatus() {
            return status;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setCommunicationMode(String communicationMode) {
            this.communicationMode = communicationMode;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setEp(String ep) {
            this.ep = ep;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setManufacturerName(String manufacturerName) {
            this.manufacturerName = manufacturerName;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public void setOnOffLine(String onOffLine) {
            this.onOffLine = onOffLine;
        }

        public void setOnOffNet(String onOffNet) {
            this.onOffNet = onOffNet;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

}
