/*
 * Lock request with action "sync_user" that adds no fields beyond the shared device and envelope
 * data.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

public class JDLockSyncUserDataPublish extends JDLockDataPublish {
    public JDLockSyncUserDataPublish(String userId, String hostId, String deviceId, String deviceType) {
        super(userId, hostId, deviceId, deviceType, "sync_user");
    }
}
