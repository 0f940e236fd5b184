/*
 * Pairs the group-list query with its reply. Publish sends a read with opCode r that carries
 * nothing beyond the routing fields and an empty config. Recv receives the answer, whose config
 * array Gson parses into Group objects.
 */
package com.taltatro.mqtt.sdk.bean.device.group;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * @describe 获取分组列表
 */
public class GroupGet {
    public static class Recv extends DataRecv {

        /**
         * Holds the group list from the reply's config key. It stays null if the reply lacks that
         * key.
         */
        private List<Group> config;

        public List<Group> getConfig() {
            return config;
        }

        public void setConfig(List<Group> config) {
            this.config = config;
        }
    }

    public static class Group {
        /**
         * The wire keys cross the Java names: id fills deviceId, while groupid fills id. So getId
         * returns the group id, not the device id, and the same id key carries the device id in
         * GroupRemoveDevicePublish.
         */
        @SerializedName("id")
        private String deviceId;
        @SerializedName("groupid")
        private String id;
        @SerializedName("groupname")
        private String name;
        @SerializedName("zgbmac")
        private String zigbeeMac;

        public String getDeviceId() {
            return deviceId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getZigbeeMac() {
            return zigbeeMac;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setZigbeeMac(String zigbeeMac) {
            this.zigbeeMac = zigbeeMac;
        }
    }

    public static class Publish extends DataPublish {
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            // The config is sent as an empty string because a list query needs no body.
            setConfig("");
            setOpCmd("10061");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }
}
