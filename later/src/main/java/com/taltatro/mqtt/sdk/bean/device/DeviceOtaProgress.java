package com.taltatro.mqtt.sdk.bean.device;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;
import com.google.gson.annotations.SerializedName;

/**
 * Where a device's firmware update stands (config command 10055, "r", answered under 674); the
 * answer also tells whether an update is running on it.
 */
public class DeviceOtaProgress {

    public static class Publish extends DataPublish {
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("group_id")
        private String groupId;
        @SerializedName("group_type")
        private String groupType;

        public Publish(String userId, String hostId, String deviceId, String groupId, String groupType) {
            this.deviceId = deviceId;
            this.groupId = groupId;
            this.groupType = groupType;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd(DeviceOta.OPCMD);
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    /** As DeviceOta.Report: no status when no update runs. */
    public static class Recv extends DataRecv {
        @SerializedName("device_id")
        private String deviceId;
        private String status;
        private String percent;

        public String getDeviceId() {
            return deviceId;
        }

        public String getStatus() {
            return status;
        }

        public String getPercent() {
            return percent;
        }
    }
}
