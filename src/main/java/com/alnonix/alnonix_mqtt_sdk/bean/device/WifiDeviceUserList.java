/*
 * Queries the accounts bound to one Wi-Fi device. Publish sends opcode "wifi_qry_list" with the
 * device code. Recv reads a config list of WifiDeviceUser entries, each carrying an account id,
 * its account type code and its state on that device.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class WifiDeviceUserList {

    public static class Publish extends DataPublish {

        @SerializedName("device_code")
        private String deviceId;

        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("wifi_qry_list");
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

    public static class Recv extends DataRecv {

        /**
         * Null when the reply has no config key. Otherwise Gson builds one WifiDeviceUser per
         * array element.
         */
        private List<WifiDeviceUser> config;

        public List<WifiDeviceUser> getConfig() {
            return config;
        }

        public void setConfig(List<WifiDeviceUser> config) {
            this.config = config;
        }

        public static class WifiDeviceUser {

            @SerializedName("device_state")
            private String deviceState;

            @SerializedName("account_id")
            private String userId;

            @SerializedName("account_type_code")
            private String userTypeCode;

            @Expose(serialize = false, deserialize = false)
            private String userName;

            public String getDeviceState() {
                return deviceState;
            }

            public String getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserTypeCode() {
                return userTypeCode;
            }

            public void setDeviceState(String deviceState) {
                this.deviceState = deviceState;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setUserTypeCode(String userTypeCode) {
                this.userTypeCode = userTypeCode;
            }
        }
    }
}
