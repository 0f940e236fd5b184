/*
 * Lock request with action "freeze" that targets one lock user, whose id is sent under the key
 * "lock_user_id".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;

public class JDLockFreezePublish extends JDLockDataPublish {
    private int freeze;
    @SerializedName("lock_user_id")
    private String serial;

    public JDLockFreezePublish(String userId, String hostId, String deviceId, String deviceType, boolean isFreeze, String serial) {
        super(userId, hostId, deviceId, deviceType, "freeze");
        // Stored as an int, 1 for true and 0 for false, although setFreeze later accepts any int
        // unchanged.
        this.freeze = isFreeze?1:0;
        this.serial = serial;
    }

    public int getFreeze() {
        return freeze;
    }

    public String getSerial() {
        return serial;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
