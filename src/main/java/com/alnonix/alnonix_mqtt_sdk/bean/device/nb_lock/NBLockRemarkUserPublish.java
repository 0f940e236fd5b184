/*
 * Builds the request that sets the display name of an existing lock user, sending the lock id, the
 * user's code and the new name with op code config_user.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class NBLockRemarkUserPublish extends DataPublish{

    @SerializedName("device_code")
    private String deviceId;

    /**
     * Holds a user code, not an account id. It is sent as "user_code", the same key the user list
     * reply uses for each user, so a code read from that list can be passed here directly.
     */
    @SerializedName("user_code")
    private String targetUserId;

    @SerializedName("user_name")
    private String userName;

    public NBLockRemarkUserPublish(String userId, String hostId, String deviceId, String targetUserId, String userName) {
        this.deviceId = deviceId;
        this.targetUserId = targetUserId;
        this.userName = userName;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        // Sets the same fixed envelope as the other "01" lock requests, so only the op code picks
        // the action.
        setOpCmd("01");
        setOpCode("config_user");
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
