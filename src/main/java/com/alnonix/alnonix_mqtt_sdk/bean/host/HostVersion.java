package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * Version query. Recv holds the current and new version strings, the upgrade description and the
 * firmware version.
 */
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

    /**
     * Read request with opCode r in subtype zigbee. type and opCmd are left as empty strings.
     */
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
