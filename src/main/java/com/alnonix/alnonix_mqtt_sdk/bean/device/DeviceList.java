/*
 * Builds the request that asks a host for its device list and models the reply. Publish sets every
 * header value in its constructor, with only the user and host ids taken from the caller. Recv
 * reads the reply's config array into a list of Device entries. Gson maps each snake_case JSON key
 * to a Device field through @SerializedName. Every value stays a String, so callers parse numbers
 * and flags themselves.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * 获取设备列表
 */
public class DeviceList {

    /**
     * This request has no payload of its own. Config is set to an empty string, so the message
     * carries only header values. The pairing of opcmd 10012, opcode "r" and subtype
     * "alnonix-config" follows the same pattern as the device record read (10033) and the
     * groups-and-devices read (10051).
     */
    public static class Publish extends DataPublish {
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10012");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    /**
     * Reply to Publish. The device array arrives under the JSON key config and is bound here by
     * field name. If the reply has no config key, the list stays null. An empty array gives an
     * empty list. Callers must therefore check for null before iterating.
     */
    public static class Recv extends DataRecv {
        private List<Device> config;

        public List<Device> getConfig() {
            return config;
        }

        public void setConfig(List<Device> config) {
            this.config = config;
        }

        /**
         * One entry of the device array. Numeric-looking values such as the color temperature
         * bounds, active_power and rssi are kept as the exact text sent. Comparing, summing or
         * range-checking them needs parsing and handling of null or non-numeric text by the
         * caller.
         */
        public static class Device {
            @SerializedName("color_temp_max")
            private String colorTempMax;
            @SerializedName("color_temp_min")
            private String colorTempMin;
            /**
             * The value of commun_mode is stored as communicationMode; no set of allowed values is
             * checked.
             */
            @SerializedName("commun_mode")
            private String communicationMode;
            /**
             * Read from create_time as plain text; no date format is parsed or validated here.
             */
            @SerializedName("create_time")
            private String createDate;
            @SerializedName("date_code")
            private String dateCode;
            /** The firmware the device runs, and its image type (a firmware update names both). */
            @SerializedName("firmware_version")
            private String firmwareVersion;
            @SerializedName("image_type")
            private String imageType;
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("device_img")
            private String deviceImg;
            @SerializedName("device_name")
            private String deviceName;
            @SerializedName("device_type")
            private String deviceType;
            @SerializedName("elect_quantity")
            private String electQuantity;
            private String ep;
            @SerializedName("hw_version")
            private String hardwareVersion;
            private String hide;
            @Expose(serialize = false,deserialize = false)
            private String hostId;
            private String mac;
            @SerializedName("manufacturer_name")
            private String manufacturerName;
            @SerializedName("model_id")
            private String modelId;
            /**
             * onNet comes from onoffnet and online from onoffline. Both stay strings, and no
             * conversion to a boolean is made here.
             */
            @SerializedName("onoffnet")
            private String onNet;
            @SerializedName("onoffline")
            private String online;
            /**
             * Area one and area two are stored as primary and secondary area. Each id and its name
             * are read from separate keys, and nothing checks that they belong together.
             */
            @SerializedName("area_one_id")
            private String primaryAreaId;
            @SerializedName("area_one_name")
            private String primaryAreaName;
            /**
             * Read from active_power; kept as text, with no unit conversion.
             */
            @SerializedName("active_power")
            private String realTimePower;
            private String rssi;
            @SerializedName("area_two_id")
            private String secondaryAreaId;
            @SerializedName("area_two_name")
            private String secondaryAreaName;
            /**
             * The sensor_temp key is the same one DeviceSensorReportRecv reads as temperature.
             */
            @SerializedName("sensor_temp")
            private String sensorTemperature;
            @SerializedName("soft_version")
            private String softwareVersion;
            @SerializedName("stack_version")
            private String stackVersion;
            private String status;
            /**
             * Eight binding slots, switch_bind_0 through switch_bind_7, each have their own field.
             * A slot missing from the reply stays null. Gson ignores unknown keys by default, so a
             * switch_bind_8 in the payload would be dropped.
             */
            @SerializedName("switch_bind_0")
            private String switchBind0;
            @SerializedName("switch_bind_1")
            private String switchBind1;
            @SerializedName("switch_bind_2")
            private String switchBind2;
            @SerializedName("switch_bind_3")
            private String switchBind3;
            @SerializedName("switch_bind_4")
            private String switchBind4;
            @SerializedName("switch_bind_5")
            private String switchBind5;
            @SerializedName("switch_bind_6")
            private String switchBind6;
            @SerializedName("switch_bind_7")
            private String switchBind7;
            /**
             * Gson builds Device through its implicit no-arg constructor, so this initializer
             * runs. When zone_id is missing from the reply the value stays "" rather than null. An
             * explicit JSON null still overwrites it with null.
             */
            @SerializedName("zone_id")
            private String zoneId="";

            /**
             * Getters hand back the stored value unchanged, with no trimming, defaulting or
             * conversion. A null result means the key was absent or null in the reply, or a setter
             * stored null. The exception is zoneId, which starts as "".
             */
            public String getColorTempMax() {
                return colorTempMax;
            }

            public String getColorTempMin() {
                return colorTempMin;
            }

            public String getCommunicationMode() {
                return communicationMode;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getDateCode() {
                return dateCode;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceImg() {
                return deviceImg;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public String getElectQuantity() {
                return electQuantity;
            }

            public String getEp() {
                return ep;
            }

            public String getHardwareVersion() {
                return hardwareVersion;
            }

            public String getHide() {
                return hide;
            }

            public String getHostId() {
                return hostId;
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

            public String getOnNet() {
                return onNet;
            }

            public String getOnline() {
                return online;
            }

            public String getPrimaryAreaId() {
                return primaryAreaId;
            }

            public String getPrimaryAreaName() {
                return primaryAreaName;
            }

            public String getRealTimePower() {
                return realTimePower;
            }

            public String getRssi() {
                return rssi;
            }

            public String getSecondaryAreaId() {
                return secondaryAreaId;
            }

            public String getSecondaryAreaName() {
                return secondaryAreaName;
            }

            public String getSensorTemperature() {
                return sensorTemperature;
            }

            public String getSoftwareVersion() {
                return softwareVersion;
            }

            public String getStackVersion() {
                return stackVersion;
            }

            public String getStatus() {
                return status;
            }

            public String getSwitchBind0() {
                return switchBind0;
            }

            public String getSwitchBind1() {
                return switchBind1;
            }

            public String getSwitchBind2() {
                return switchBind2;
            }

            public String getSwitchBind3() {
                return switchBind3;
            }

            public String getSwitchBind4() {
                return switchBind4;
            }

            public String getSwitchBind5() {
                return switchBind5;
            }

            public String getSwitchBind6() {
                return switchBind6;
            }

            public String getSwitchBind7() {
                return switchBind7;
            }

            public String getZoneId() {
                return zoneId;
            }

            /**
             * Setters store the value as given, with no checks, so a deserialized entry can be
             * overwritten locally. Null is accepted and replaces whatever was read.
             */
            public void setColorTempMax(String colorTempMax) {
                this.colorTempMax = colorTempMax;
            }

            public void setColorTempMin(String colorTempMin) {
                this.colorTempMin = colorTempMin;
            }

            public void setCommunicationMode(String communicationMode) {
                this.communicationMode = communicationMode;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public void setDateCode(String dateCode) {
                this.dateCode = dateCode;
            }

            /**
             * Of all the Device fields, only firmwareVersion and imageType have getters without
             * matching setters, so only deserialization can fill them.
             */
            public String getFirmwareVersion() {
                return firmwareVersion;
            }

            public String getImageType() {
                return imageType;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceImg(String deviceImg) {
                this.deviceImg = deviceImg;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setElectQuantity(String electQuantity) {
                this.electQuantity = electQuantity;
            }

            public void setEp(String ep) {
                this.ep = ep;
            }

            public void setHardwareVersion(String hardwareVersion) {
                this.hardwareVersion = hardwareVersion;
            }

            public void setHide(String hide) {
                this.hide = hide;
            }

            public void setHostId(String hostId) {
                this.hostId = hostId;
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

            public void setOnNet(String onNet) {
                this.onNet = onNet;
            }

            public void setOnline(String online) {
                this.online = online;
            }

            public void setPrimaryAreaId(String primaryAreaId) {
                this.primaryAreaId = primaryAreaId;
            }

            public void setPrimaryAreaName(String primaryAreaName) {
                this.primaryAreaName = primaryAreaName;
            }

            public void setRealTimePower(String realTimePower) {
                this.realTimePower = realTimePower;
            }

            public void setRssi(String rssi) {
                this.rssi = rssi;
            }

            public void setSecondaryAreaId(String secondaryAreaId) {
                this.secondaryAreaId = secondaryAreaId;
            }

            public void setSecondaryAreaName(String secondaryAreaName) {
                this.secondaryAreaName = secondaryAreaName;
            }

            public void setSensorTemperature(String sensorTemperature) {
                this.sensorTemperature = sensorTemperature;
            }

            public void setSoftwareVersion(String softwareVersion) {
                this.softwareVersion = softwareVersion;
            }

            public void setStackVersion(String stackVersion) {
                this.stackVersion = stackVersion;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setSwitchBind0(String switchBind0) {
                this.switchBind0 = switchBind0;
            }

            public void setSwitchBind1(String switchBind1) {
                this.switchBind1 = switchBind1;
            }

            public void setSwitchBind2(String switchBind2) {
                this.switchBind2 = switchBind2;
            }

            public void setSwitchBind3(String switchBind3) {
                this.switchBind3 = switchBind3;
            }

            public void setSwitchBind4(String switchBind4) {
                this.switchBind4 = switchBind4;
            }

            public void setSwitchBind5(String switchBind5) {
                this.switchBind5 = switchBind5;
            }

            public void setSwitchBind6(String switchBind6) {
                this.switchBind6 = switchBind6;
            }

            public void setSwitchBind7(String switchBind7) {
                this.switchBind7 = switchBind7;
            }

            /**
             * Passing null here replaces the empty-string default, so getZoneId can then return
             * null.
             */
            public void setZoneId(String zoneId) {
                this.zoneId = zoneId;
            }
        }
    }
}
