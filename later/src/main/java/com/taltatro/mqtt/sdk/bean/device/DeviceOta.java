/*
 * Builds the firmware-update request for one device and reads the progress the host pushes back.
 * OtaInfo carries the firmware fields; Publish copies them into its own fields under the same JSON
 * names and fills in the config envelope. Report has no setters, so Gson fills it from a push's
 * data. MessageParser matches OPCMD to route both the request's reply and the progress pushes.
 */
package com.taltatro.mqtt.sdk.bean.device;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.google.gson.annotations.SerializedName;

/**
 * A device's firmware update through its host (config command 10055): the request ("w", answered
 * under 673), and the progress the host pushes while it runs ("u" on &lt;hostId&gt;mqtt).
 */
public class DeviceOta {

    /**
     * DeviceOtaProgress.Publish sends under this command too; MessageParser tells the two apart by
     * opcode, "r" or not.
     */
    public static final String OPCMD = "10055";

    /** The firmware to put on one device. */
    public static class OtaInfo {
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("image_type")
        private String imageType;
        @SerializedName("firmware_version")
        private String firmwareVersion;
        private String url;
        private String md5;
        @SerializedName("zgbmac")
        private String zigbeeMac;

        /**
         * Values are stored as given, with no checks.
         */
        public OtaInfo(String deviceId, String imageType, String firmwareVersion, String url, String md5, String zigbeeMac) {
            this.deviceId = deviceId;
            this.imageType = imageType;
            this.firmwareVersion = firmwareVersion;
            this.url = url;
            this.md5 = md5;
            this.zigbeeMac = zigbeeMac;
        }
    }

    public static class Publish extends DataPublish {
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("image_type")
        private String imageType;
        @SerializedName("firmware_version")
        private String firmwareVersion;
        private String url;
        private String md5;
        @SerializedName("zgbmac")
        private String zigbeeMac;

        /**
         * Reads info's private fields directly, which Java allows between classes nested in one
         * outer class; a null info throws here.
         */
        public Publish(String userId, String hostId, OtaInfo info) {
            deviceId = info.deviceId;
            imageType = info.imageType;
            firmwareVersion = info.firmwareVersion;
            url = info.url;
            md5 = info.md5;
            zigbeeMac = info.zigbeeMac;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd(OPCMD);
            // MessageParser answers every opcode other than "r" under 673, so this reply goes
            // there.
            setOpCode("w");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    /** One step of an update: status "ota" (running, with percent), "otaSuccess", "otaFailed" or "md5error". */
    public static class Report {
        @SerializedName("host_id")
        private String hostId;
        @SerializedName("device_id")
        private String deviceId;
        private String status;
        /**
         * The percentage stays text and is never parsed here.
         */
        private String percent;

        public String getHostId() {
            return hostId;
        }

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
