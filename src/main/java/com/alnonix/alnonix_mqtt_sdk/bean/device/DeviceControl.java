/*
 * Outgoing control command for one device. It sends opCmd "01005" and opCode "x" with the device
 * id and device_type, and optionally onoff and color_temp. One constructor fixes type "app" and
 * subtype "zigbee", and the other takes both from the caller.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class DeviceControl {

    public static class Publish extends DataPublish {

        private String id;
        @SerializedName("device_type")
        private String deviceType;
        /**
         * The Java name onOfOff is written under the key "onoff". It stays null unless setOnOfOff
         * is called, so a command can carry only color_temp, only onoff, both or neither.
         */
        @SerializedName("onoff")
        private String onOfOff;

        @SerializedName("color_temp")
        private String colorTemp;

        /**
         * onOfOff and colorTemp are not parameters. Set them before the message is serialized, or
         * neither is sent under Gson's default settings.
         */
        public Publish(String userId, String hostId, String id, String deviceType) {
            super();
            this.id = id;
            this.deviceType = deviceType;
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd("01005");
            super.setOpCode("x");
            super.setSubtype("zigbee");
            super.setType("app");
        }

        public String getColorTemp() {
            return colorTemp;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getId() {
            return id;
        }

        public String getOnOfOff() {
            return onOfOff;
        }

        public void setColorTemp(String colorTemp) {
            this.colorTemp = colorTemp;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOnOfOff(String onOfOff) {
            this.onOfOff = onOfOff;
        }

        public Publish(String userId, String hostId, String id, String deviceType, String type, String subtype) {
            super();
            this.id = id;
            this.deviceType = deviceType;
            super.setUserId(userId);
            super.setHostId(hostId);
            super.setConfig("");
            super.setOpCmd("01005");
            super.setOpCode("x");
            super.setSubtype(subtype);
            super.setType(type);
        }
    }
}
