/*
 * Parses the host's device join or leave push into a list of AddDevice entries in config. Each
 * entry maps the host's snake_case keys to fields, and equality by id alone lets callers collect
 * entries in sets, or search lists, with one entry per device.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * Host push when devices join (opCode w) or leave (opCode d) the host (opCmd 01009).
 */
public class DeviceAdd2HostRecv extends DataRecv {

    private List<AddDevice> config;

    public List<AddDevice> getConfig() {
        return config;
    }

    public void setConfig(List<AddDevice> config) {
        this.config = config;
    }

    /**
     * One joined or left device; every value is kept as the string the host sends.
     */
    public static class AddDevice {
        /**
         * On read either device_id or id fills this field; on write Gson uses device_id.
         */
        @SerializedName(value = "device_id", alternate = {"id"})
        private String id;
        @SerializedName("device_name")
        private String name;
        @SerializedName("device_type")
        private String type;
        @SerializedName("zone_id")
        private String zoneCode;
        @SerializedName("area_one_name")
        private String areaName;
        // Read by the app's AlarmService1 (keys as DeviceList and DeviceAdd2Publish name them)
        @SerializedName("onoffline")
        private String online;
        @SerializedName("onoffnet")
        private String onNet;
        @SerializedName("commun_mode")
        private String communicationMode;
        @SerializedName("date_code")
        private String dateCode;
        private String mac;
        private String ep;

        /**
         * These fields have no setters, so only deserialization fills them, and they stay null
         * when the push omits a key.
         */
        public String getOnline() { return online; }
        public String getOnNet() { return onNet; }
        public String getCommunicationMode() { return communicationMode; }
        public String getDateCode() { return dateCode; }
        public String getMac() { return mac; }
        public String getEp() { return ep; }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getZoneCode() {
            return zoneCode;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setZoneCode(String zoneCode) {
            this.zoneCode = zoneCode;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        /**
         * One device is one id: a repeated report of the same device is not added twice.
         */
        @Override
        public boolean equals(Object o) {
            // Identity is the id alone: {"id":"sw1"} and {"device_id":"sw1","device_name":"Lamp"}
            // compare equal even though their names differ. TextUtils.equals treats two null ids
            // as equal.
            if (this == o) return true;
            if (!(o instanceof AddDevice)) return false;
            return TextUtils.equals(id, ((AddDevice) o).id);
        }

        @Override
        public int hashCode() {
            // Matches equals: a null id hashes to 0 and equal ids hash the same, so HashSet and
            // HashMap keep one entry per id.
            return id == null ? 0 : id.hashCode();
        }
    }
}
