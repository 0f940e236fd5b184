/*
 * Describes the JSON messages for reading an air-conditioner controller's state over a 485 link.
 * Publish builds a status read request, and Recv carries the reply, whose payload is parsed into
 * Value. Publish only fills inherited fields through setters, so _485Publish defines the
 * serialized shape. Value maps short wire keys such as tmset and onoff onto readable Java names
 * with Gson annotations.
 */
package com.taltatro.mqtt.sdk.bean.device._485.air_controller;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

import com.google.gson.annotations.SerializedName;

/**
 * @describe 空调控制器
 */
public class AirControllerState {
    /**
     * Subclassing fixes the generic type argument, so Gson can resolve it from the superclass and
     * read the reply's payload as Value.
     */
    public static class Recv extends _485Recv<AirControllerState.Value> {
    }

    public static class Publish extends _485Publish {
        /**
         * The subcmd argument is stored as the subtype, while subCmd is always fixed to stat and
         * opCode to r, so every instance is a status read. Value and config are sent as empty
         * strings rather than left unset.
         */
        public Publish(String userId, String hostId, String deviceId, String deviceType, String deviceSubtype, String commMode, String subcmd) {
            setUserId(userId);
            setHostId(hostId);
            setCommMode(commMode);
            setDeviceType(deviceType);
            setDeviceSubtype(deviceSubtype);
            setDeviceId(deviceId);
            setSubCmd("stat");
            setValue("");

            setConfig("");
            setOpCode("r");
            setSubtype(subcmd);
            setType("app");
            setOpCmd("10000");
        }
    }

    /**
     * Every field keeps the raw String from the reply, so callers must parse numbers such as the
     * set temperature themselves. A key absent from the reply leaves its field null.
     */
    public static class Value {
        @SerializedName("errcode")
        private String errorCode;
        @SerializedName("fanspeed")
        private String fanSpeed;
        private String mode;
        @SerializedName("onoff")
        private String onOff;
        @SerializedName("tmact")
        private String tempActual;
        @SerializedName("tmset")
        private String tempSetting;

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
