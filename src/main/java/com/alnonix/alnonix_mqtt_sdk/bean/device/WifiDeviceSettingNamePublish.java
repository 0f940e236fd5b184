/*
 * Builds the request for opcode "wifi_edit", which sends a new device_nice_name for one
 * device_code on behalf of account_id. These are the same JSON keys that WifiDevice uses for those
 * values.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class WifiDeviceSettingNamePublish extends DataPublish {
    @SerializedName("account_id")
    private String accountId;

    @SerializedName("device_code")
    private String deviceId;

    @SerializedName("device_nice_name")
    private String deviceName;

    public WifiDeviceSettingNamePublish(
            String accountId,
            String hostId,
            String deviceId,
            String deviceName
    ) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        // accountId is also copied into the DataPublish user id. A later setAccountId call updates
        // only account_id, so the two values can diverge.
        setUserId(accountId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01");
        setOpCode("wifi_edit");
        setSubtype("");
        setType("");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
