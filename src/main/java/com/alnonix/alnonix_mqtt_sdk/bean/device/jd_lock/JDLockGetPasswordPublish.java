/*
 * Lock request with action "get_user" that adds no fields beyond the shared device and envelope
 * data.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

public class JDLockGetPasswordPublish extends JDLockDataPublish {
    public JDLockGetPasswordPublish(String userId, String hostId, String deviceId, String deviceType) {
        super(userId, hostId, deviceId, deviceType, "get_user");
    }
}
