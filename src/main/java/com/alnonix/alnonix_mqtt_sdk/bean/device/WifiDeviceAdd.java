/*
 * Defines the request and reply shapes for adding Wi-Fi device configurations. Publish carries an
 * account id, a host id and a list of WifiDevice entries under the opcode "wifi_config". Recv
 * extends DataRecv with the admin account id and the admin check flag returned in the reply.
 * Unlike the other requests in this package, Publish does not extend DataPublish and declares its
 * own opcmd and opcode fields.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class WifiDeviceAdd {

    public static class Publish {

        private String opcmd = "01";
        private String opcode = "wifi_config";

        @SerializedName("account_id")
        private String accountId;

        @SerializedName("host_id")
        private String hostId;

        private List<WifiDevice> config;

        public Publish(String accountId, String hostId, List<WifiDevice> config) {
            this.accountId = accountId;
            this.hostId = hostId;
            this.config = config;
        }

        public String getAccountId() {
            return accountId;
        }

        public List<WifiDevice> getConfig() {
            return config;
        }

        public String getHostId() {
            return hostId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setConfig(List<WifiDevice> config) {
            this.config = config;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("admin_id")
        private String adminUserId;

        @SerializedName("admin_check_flag")
        private String adminCheckFlag;

        public String getAdminCheckFlag() {
            return adminCheckFlag;
        }

        public String getAdminUserId() {
            return adminUserId;
        }

        public void setAdminCheckFlag(String adminCheckFlag) {
            this.adminCheckFlag = adminCheckFlag;
        }

        public void setAdminUserId(String adminUserId) {
            this.adminUserId = adminUserId;
        }
    }
}
