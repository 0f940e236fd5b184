package com.taltatro.mqtt.sdk.api;

import com.alnonix.alnonix_mqtt_sdk.api.device.JDLockApi;

/**
 * Lock helpers.
 */
public final class LockApi {

    private LockApi() {
    }

    /** A 6-digit lock password in the form the lock takes it (the program's JDLockApi.encrypt). */
    public static String lockPasswordXor(String password) {
        return new JDLockApi("", "", "").encrypt(password);
    }
}
