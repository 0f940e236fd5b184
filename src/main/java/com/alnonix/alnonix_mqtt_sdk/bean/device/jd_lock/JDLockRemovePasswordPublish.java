/*
 * Lock request with action "delete" naming the permission, mode and lock user id of the password
 * to remove. The permission goes out as "permiss" and the user id as "lock_user_id", the same keys
 * the add and freeze requests use.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;

public class JDLockRemovePasswordPublish extends JDLockDataPublish {
    @SerializedName("permiss")
    private String permission;
    private int mode;
    @SerializedName("lock_user_id")
    private String lockUserId;

    /**
     * All three values are stored as given, and none is checked here.
     */
    public JDLockRemovePasswordPublish(String userId, String hostId, String deviceId, String deviceType,
                                       String permission, int mode, String lockUserId) {
        super(userId, hostId, deviceId, deviceType, "delete");
        this.permission = permission;
        this.mode = mode;
        this.lockUserId = lockUserId;
    }

    public String getLockUserId() {
        return lockUserId;
    }

    public int getMode() {
        return mode;
    }

    public String getPermission() {
        return permission;
    }

    public void setLockUserId(String lockUserId) {
        this.lockUserId = lockUserId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
