/*
 * Models a lock's status report and the request that asks for it. Publish carries only the lock id
 * and fixes op code get_state_info, while Recv holds the reply fields. Recv is also the element
 * type of the log list in NBLockRecord.Recv, so adding or renaming a field here changes how both
 * state replies and log entries are parsed.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class NBLockState {

    /**
     * Every field is a String, including the power, signal, volume and time readings, so callers
     * must parse any number or date themselves. A key missing from the message leaves its field
     * null.
     */
    public static class Recv extends DataRecv {

        @SerializedName("datetime")
        private String dateTime;

        @SerializedName("lock_power")
        private String lockPower;

        @SerializedName("lock_way")
        private String lockWay;

        /**
         * Maps "signal_power" onto the shorter name signal, so a search for the wire key will not
         * find the field name.
         */
        @SerializedName("signal_power")
        private String signal;

        /**
         * The annotation must match the incoming key "system_langue" exactly, or the field stays
         * null.
         */
        @SerializedName("system_langue")
        private String systemLanguage;

        @SerializedName("system_time")
        private String systemTime;

        @SerializedName("system_versions")
        private String systemVersion;

        @SerializedName("system_volume")
        private String systemVolume;

        @SerializedName("user_code")
        private String userCode;

        /**
         * Has no annotation, so it is read from the key named value.
         */
        private String value;

        @SerializedName("warn_code")
        private String warnCode;

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getLockPower() {
            return lockPower;
        }

        public void setLockPower(String lockPower) {
            this.lockPower = lockPower;
        }

        public String getLockWay() {
            return lockWay;
        }

        public void setLockWay(String lockWay) {
            this.lockWay = lockWay;
        }

        public String getSignal() {
            return signal;
        }

        public void setSignal(String signal) {
            this.signal = signal;
        }

        public String getSystemLanguage() {
            return systemLanguage;
        }

        public void setSystemLanguage(String systemLanguage) {
            this.systemLanguage = systemLanguage;
        }

        public String getSystemTime() {
            return systemTime;
        }

        public void setSystemTime(String systemTime) {
            this.systemTime = systemTime;
        }

        public String getSystemVersion() {
            return systemVersion;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public String getSystemVolume() {
            return systemVolume;
        }

        public void setSystemVolume(String systemVolume) {
            this.systemVolume = systemVolume;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getWarnCode() {
            return warnCode;
        }

        public void setWarnCode(String warnCode) {
            this.warnCode = warnCode;
        }
    }

    public static class Publish extends DataPublish {

        @SerializedName("device_code")
        private String deviceId;

        /**
         * Takes no paging or filter arguments; the whole request is the lock id plus the fixed
         * envelope set below.
         */
        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("get_state_info");
            setSubtype("");
            setType("");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
