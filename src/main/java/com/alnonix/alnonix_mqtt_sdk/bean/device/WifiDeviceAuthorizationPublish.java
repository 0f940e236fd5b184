/*
 * Builds the request for the "wifi_check" operation on one device. Alongside the caller's user id
 * and host id held by DataPublish, it sends the device code, the account awaiting the check under
 * account_id, and the check_action value exactly as passed in.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class WifiDeviceAuthorizationPublish extends DataPublish {
    @SerializedName("check_action")
    private String checkAction;

    @SerializedName("device_code")
    private String deviceId;

    @SerializedName("account_id")
    private String waitCheckUserId;

    /**
     * The constructor fixes opcmd at "01" and sets config, subtype and type to empty strings.
     * checkAction is not validated here, so any string passed is sent unchanged.
     */
    public WifiDeviceAuthorizationPublish(
            String userId,
            String hostId,
            String deviceId,
            String waitCheckUserId,
            String checkAction
    ) {
        this.deviceId = deviceId;
        this.waitCheckUserId = waitCheckUserId;
        this.checkAction = checkAction;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01");
        setOpCode("wifi_check");
        setSubtype("");
        setType("");
    }

    public String getCheckAction() {
        return checkAction;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getWaitCheckUserId() {
        return waitCheckUserId;
    }

    public void setCheckAction(String checkAction) {
        this.checkAction = checkAction;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setWaitCheckUserId(String waitCheckUserId) {
        this.waitCheckUserId = waitCheckUserId;
    }
}
