/*
 * Queries and receives the Wi-Fi devices of one account. Publish sends opcode "wifi_qry" with the
 * account id. Recv reads back the account id and a config list of WifiDevice records.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class WifiDeviceList {

    public static class Publish extends DataPublish {

        @SerializedName("account_id")
        private String accountId;

        public Publish(String accountId, String hostId) {
            this.accountId = accountId;
            // The same accountId fills both this class's account_id field and the DataPublish user
            // id. A later setAccountId call changes only account_id, so the two values can then
            // differ.
            setUserId(accountId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("wifi_qry");
            setSubtype("");
            setType("");
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("account_id")
        private String accountId;

        /**
         * Stays null when the reply has no config key. Otherwise Gson builds one WifiDevice per
         * element of the JSON array.
         */
        private List<WifiDevice> config;

        public String getAccountId() {
            return accountId;
        }

        public List<WifiDevice> getConfig() {
            return config;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setConfig(List<WifiDevice> config) {
            this.config = config;
        }
    }
}
