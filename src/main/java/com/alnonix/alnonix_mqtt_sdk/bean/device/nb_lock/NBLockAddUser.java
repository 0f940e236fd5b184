/*
 * Builds the outgoing request that adds a user to a lock and models the reply to it. Publish takes
 * the account, host and lock plus the new user's code, name and password in its constructor and
 * fixes the command fields, so one constructor call yields a complete request. Recv is filled by
 * Gson from the reply and carries the lock id with a result and its message.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class NBLockAddUser {

    public static class Publish extends DataPublish {

        /**
         * Serialized under the key "id", unlike the "device_code" key the other lock requests here
         * use, so copying this field into another request changes its wire name.
         */
        @SerializedName("id")
        private String deviceId;

        @SerializedName("user_code")
        private String userCode;

        @SerializedName("user_name")
        private String userName;

        /**
         * Has no annotation, so Gson writes it under its own field name, password.
         */
        private String password;

        public Publish(String userId, String hostId, String deviceId, String userCode, String userName, String password) {
            this.deviceId = deviceId;
            this.userCode = userCode;
            this.userName = userName;
            this.password = password;

            // Inherited setters fill the shared envelope. The op command, op code, subtype and
            // type set here differ from every other lock request in this package, which use "01",
            // a named op code, and an empty subtype and type.
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01024");
            setOpCode("w");
            setSubtype("mqtt");
            setType("app");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("id")
        private String deviceId;

        /**
         * Kept as a raw string; no status values are checked here.
         */
        private String result;

        @SerializedName("result_msg")
        private String resultMsg;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(String resultMsg) {
            this.resultMsg = resultMsg;
        }
    }
}
