/*
 * Describes an electric box status exchange built on the _485Publish and _485Recv base types.
 * Publish builds a fixed read request addressed to one device, and Recv carries the reply, whose
 * payload is typed as Value. Value maps the reply's JSON keys onto string fields for switch state,
 * remote, warning and the electrical readings, and toString renders them as text.
 */
package com.taltatro.mqtt.sdk.bean.device._485.electric_box;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

import com.google.gson.annotations.SerializedName;

/**
 * Same request layout as AirControllerState; only the Value fields differ.
 */
public class ElectricBoxState {
    /**
     * Adds no members; its only role is to fix the _485Recv type parameter to
     * ElectricBoxState.Value, so the reply payload is read into that class.
     */
    public static class Recv extends _485Recv<ElectricBoxState.Value> {
    }

    public static class Publish extends _485Publish {
        /**
         * Read request for the box status: opCode "r", opCmd "10000", type "app", and empty value
         * and config. subCmd is fixed to "stat", and the subcmd argument ends up as the subtype.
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
     * Voltage, current, leakage, power, energy and temperature are plain strings, with no unit or
     * range checks.
     */
    public static class Value {
        /**
         * Only onOff needs an annotation, because its JSON key "onoff" differs in case from the
         * field; the other eight fields are matched by Gson under their exact field names, so
         * renaming any of them changes the key it expects.
         */
        @SerializedName("onoff")
        private String onOff;
        private String remote;
        private String warning;
        private String voltage;
        private String leakage;
        private String power;
        private String current;
        private String energy;
        private String temp;

        /**
         * The accessors only store and return values; a key missing from the reply leaves its
         * field null, and nothing here supplies a default.
         */
        public String getCurrent() {
            return current;
        }

        public String getEnergy() {
            return energy;
        }

        public String getLeakage() {
            return leakage;
        }

        public String getOnOff() {
            return onOff;
        }

        public String getPower() {
            return power;
        }

        public String getRemote() {
            return remote;
        }

        public String getTemp() {
            return temp;
        }

        public String getVoltage() {
            return voltage;
        }

        public String getWarning() {
            return warning;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public void setEnergy(String energy) {
            this.energy = energy;
        }

        public void setLeakage(String leakage) {
            this.leakage = leakage;
        }

        public void setOnOff(String onOff) {
            this.onOff = onOff;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public void setRemote(String remote) {
            this.remote = remote;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public void setVoltage(String voltage) {
            this.voltage = voltage;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        @Override
        public String toString() {
            // Lists all nine fields in declaration order, each in single quotes, and a null field
            // prints as the text null, so onOff "1" with nothing else set gives Value{onOff='1',
            // remote='null', ...}.
            return "Value{" +
                    "onOff='" + onOff + '\'' +
                    ", remote='" + remote + '\'' +
                    ", warning='" + warning + '\'' +
                    ", voltage='" + voltage + '\'' +
                    ", leakage='" + leakage + '\'' +
                    ", power='" + power + '\'' +
                    ", current='" + current + '\'' +
                    ", energy='" + energy + '\'' +
                    ", temp='" + temp + '\'' +
                    '}';
        }
    }
}
