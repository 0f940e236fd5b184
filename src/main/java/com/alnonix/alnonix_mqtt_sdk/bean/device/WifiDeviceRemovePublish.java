/*
 * Builds the request for opcode "wifi_del". The caller's userId and hostId go to DataPublish,
 * while targetUserId is sent as account_id together with device_code. The account named in the
 * payload can therefore differ from the account making the request.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class WifiDeviceRemovePublish extends DataPublish {

    @SerializedName("account_id")
    private String targetUserId;

    @SerializedName("device_code")
    private String deviceId;

    public WifiDeviceRemovePublish(
            String userId,
            String hostId,
            String targetUserId,
            String deviceId
    ) {
        // The argument order differs from WifiDeviceAuthorizationPublish: here the target account
        // comes before the device id.
        this.targetUserId = targetUserId;
        this.deviceId = deviceId;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01");
        setOpCode("wifi_del");
        setSubtype("");
        setType("");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }
}
