/*
 * Builds the request that removes a user from a lock, sending the lock id and the target's id with
 * op code wifi_del.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class NBLockRemoveUserPublish extends DataPublish {

    @SerializedName("device_code")
    private String deviceId;

    /**
     * Sent as "account_id", so this expects an account id rather than the user code that the
     * rename request sends as "user_code".
     */
    @SerializedName("account_id")
    private String targetUserId;

    public NBLockRemoveUserPublish(String userId, String hostId, String deviceId, String targetUserId) {
        this.deviceId = deviceId;
        this.targetUserId = targetUserId;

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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }
}
