/*
 * Pairs a version query for a host with its reply. Publish sends opCode r with subtype zigbee,
 * leaving opCmd, type and config empty. Recv offers two shapes: flat current_version, new_version,
 * upgrade_describe and firmware_version strings, and a config list of Config entries. Each Config
 * holds OS, architecture, app, network, environment, project-version and update-time strings.
 * Either shape may be null when the host omits it.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class HostVersion {
    public static class Recv extends DataRecv {
        @SerializedName("current_version")
        private String currentVersion;
        @SerializedName("new_version")
        private String newVersion;
        @SerializedName("upgrade_describe")
        private String upgradeDescribe;
        @SerializedName("firmware_version")
        private String firmwareVersion;
        /** The host system's versions (newer hosts send one entry). */
        private java.util.List<Config> config;

        /**
         * No setter pairs with this getter, unlike the flat fields below, so the list is set only
         * by deserialization.
         */
        public java.util.List<Config> getConfig() {
            return config;
        }

        /**
         * Read-only: it has getters and no setters, so Gson sets its fields during deserialization
         * and leaves each null when its key is missing.
         */
        public static class Config {
            private String os;
            private String arch;
            @SerializedName("app_version")
            private String appVersion;
            @SerializedName("app_network")
            private String appNetwork;
            @SerializedName("mqtt_env")
            private String mqttEnv;
            @SerializedName("cloud_env")
            private String cloudEnv;
            @SerializedName("project_version")
            private String projectVersion;
            @SerializedName("update_time")
            private String updateTime;

            public String getOs() { return os; }
            public String getArch() { return arch; }
            public String getAppVersion() { return appVersion; }
            public String getAppNetwork() { return appNetwork; }
            public String getMqttEnv() { return mqttEnv; }
            public String getCloudEnv() { return cloudEnv; }
            public String getProjectVersion() { return projectVersion; }
            public String getUpdateTime() { return updateTime; }
        }



        /**
         * The flat version strings and the config list are filled from the same reply
         * independently; nothing here derives one from the other.
         */
        public String getCurrentVersion() {
            return currentVersion;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getNewVersion() {
            return newVersion;
        }

        public String getUpgradeDescribe() {
            return upgradeDescribe;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setNewVersion(String newVersion) {
            this.newVersion = newVersion;
        }

        public void setUpgradeDescribe(String upgradeDescribe) {
            this.upgradeDescribe = upgradeDescribe;
        }
    }

    public static class Publish extends DataPublish {
        public Publish(String userId,
                       String hostId) {
            super();
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("");
            setOpCode("r");
            setSubtype("zigbee");
            setType("");
        }
    }
}
