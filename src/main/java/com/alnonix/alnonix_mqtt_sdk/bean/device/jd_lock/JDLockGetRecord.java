/*
 * Pairs the "get_record" request with its reply, whose Recv reuses every field of
 * JDLockSyncRecord.Recv unchanged.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

public class JDLockGetRecord {

    public static class Publish extends JDLockDataPublish {

        public Publish(String userId, String hostId, String deviceId, String deviceType) {
            super(userId, hostId, deviceId, deviceType, "get_record");
        }
    }

    public static class Recv extends JDLockSyncRecord.Recv {

    }
}
