/*
 * Requests the current state of an air controller on the 485 bus and maps the reply into Value.
 * Publish sends subcmd stat with opcode r and an empty value. Recv fixes the reply payload to
 * Value, so Gson builds it from the JSON object.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

public class AirControllerState {
    public static class Publish extends _485Publish {
        public Publish(String userId,
                        String hostId,
                        String commMode,
                        String deviceId) {
            setCommMode(commMode);
            setDeviceId(deviceId);
            setDeviceSubtype("");
            setDeviceType("A001_485");
            // Unlike the control request, subcmd and value are fixed here, and only the user,
            // host, communication mode and device id vary.
            setSubCmd("stat");
            setValue("");
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10000");
            setOpCode("r");
            setSubtype("zhongh_company");
            setType("app");
        }
    }

    public static class Recv extends _485Recv<Value> {

    }

    /**
     * Maps the short JSON keys onoff, tmset, tmact, fanspeed and errcode onto readable fields,
     * while mode is read under its own name.
     */
    public static class Value {
        /**
         * Every field is a String, so a numeric JSON value arrives as its text form, for example
         * 26 becomes "26", and callers must parse it themselves.
         */
        @SerializedName("onoff")
        private String onOff;
        private String mode;
        @SerializedName("tmset")
        private String tempSetting;
        @SerializedName("tmact")
        private String tempActual;
        @SerializedName("fanspeed")
        private String fanSpeed;
        @SerializedName("errcode")
        private String errorCode;

        public String getErrorCode() {
            return errorCode;
        }

        public String getFanSpeed() {
            return fanSpeed;
        }

        public String getMode() {
            return mode;
        }

        public String getOnOff() {
            return onOff;
        }

        public String getTempActual() {
            return tempActual;
        }

        public String getTempSetting() {
            return tempSetting;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setFanSpeed(String fanSpeed) {
            this.fanSpeed = fanSpeed;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setOnOff(String onOff) {
            this.onOff = onOff;
        }

        public void setTempActual(String tempActual) {
            this.tempActual = tempActual;
        }

        public void setTempSetting(String tempSetting) {
            this.tempSetting = tempSetting;
        }
    }
}
