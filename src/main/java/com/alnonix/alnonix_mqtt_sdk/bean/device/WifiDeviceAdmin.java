/*
 * Queries the administrator of one Wi-Fi device. Publish fills the DataPublish fields with opcode
 * "wifi_qry_admin", opcmd "01" and empty config, subtype and type, and adds the device code. Recv
 * reads the admin's account from the admin_account_id key.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class WifiDeviceAdmin {

    public static class Publish extends DataPublish {
        @SerializedName("device_code")
        private String deviceId;

        /**
         * Only deviceId is stored in this class. userId and hostId are passed to DataPublish
         * through its inherited setters.
         */
        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("wifi_qry_admin");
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

        @SerializedName("admin_account_id")
        private String adminUserId;

        public String getAdminUserId() {
            return adminUserId;
        }

        public void setAdminUserId(String adminUserId) {
            this.adminUserId = adminUserId;
        }
    }
}
