package com.jalnelix.sdk;

/**
 * Where the SIP registration of this phone stands (JalneLixPhoneService.registerState).
 */
public enum RegisterState {
    none,
    registering,
    success,
    failer
}
