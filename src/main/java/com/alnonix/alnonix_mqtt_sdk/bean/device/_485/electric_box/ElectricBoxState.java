/*
 * Requests the state of an electric box on the 485 bus and maps the reply into Value. Publish
 * sends subcmd stat with opcode r, an empty value and the fixed device subtype 09, while the
 * caller supplies the device type. Recv fixes the payload to Value so Gson can build it from the
 * reply object.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

public class ElectricBoxState {
    public static class Publish extends _485Publish {
        public Publish(String userId,
                        String hostId,
                        String commMode,
                        String deviceId,
                        String deviceType) {
            setCommMode(commMode);
            setDeviceId(deviceId);
            // The fixed device subtype 09 and the envelope subtype are the same as in
            // ElectricBoxControl. A state request and a control request for one box therefore
            // differ only in subcmd, value and opcode (r here, x there).
            setDeviceSubtype("09");
            setDeviceType(deviceType);
            setSubCmd("stat");
            setValue("");
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10000");
            setOpCode("r");
            setSubtype("alnonix-zigbee");
            setType("app");
        }
    }

    public static class Recv extends _485Recv<Value> {
    }

    /**
     * Only onoff is renamed, and the other eight fields are read from JSON keys equal to their
     * names. All fields are Strings, so numeric readings such as voltage or energy come back as
     * text that the caller must parse.
     */
    public static class Value {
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

        /**
         * Lists all nine fields in declaration order and quotes each one. A field Gson did not
         * fill prints as 'null': with onOff "1" and nothing else set, the output begins
         * Value{onOff='1', remote='null', and goes on the same way.
         */
        @Override
        public String toString() {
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
