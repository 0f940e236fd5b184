/*
 * Reads the SIP transport choice from the SDK's private preferences as one of the three int
 * constants.
 */
package com.jalnelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.sdk.core.JalnelixCore;

/**
 * The SIP transport the account registers over (UDP, TCP or TLS), kept in the SDK's preferences;
 * UDP until set.
 */
public class SipSettings {

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;
    public static final int TRANSPORT_TLS = 2;

    private static final String PREFS = "jalnelix_sip_settings";

    private static final String KEY_TRANSPORT = "transport_type";

    private static final SipSettings INSTANCE = new SipSettings();

    private SipSettings() {
    }

    public static SipSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to UDP without touching preferences when the SDK has no context yet; a stored
     * value is returned as it is, without checking it against the constants.
     */
    public int getTransportType() {
        Context context = JalnelixCore.getContext();
        if (context == null) {
            return TRANSPORT_UDP;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TRANSPORT, TRANSPORT_UDP);
    }
}
