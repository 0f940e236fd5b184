package com.jalnelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnelix.sdk.core.JalnelixCore;
import com.jalnelix.sdk.model.SipInfoData;

/**
 * The SIP account the cloud gave at sign-in, kept in memory and in the SDK's preferences so the
 * phone service can register it again after a restart.
 */
public class SipInfoStore {

    private static final String PREFS = "jalnelix_sip_info";

    private static final String KEY_SIP_INFO = "sip_info";

    private static final SipInfoStore INSTANCE = new SipInfoStore();

    private final Gson gson = new Gson();

    private SipInfoData sipInfo;

    private SipInfoStore() {
    }

    public static SipInfoStore getInstance() {
        return INSTANCE;
    }

    public synchronized SipInfoData getSipInfo() {
        if (sipInfo == null) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                String json = prefs.getString(KEY_SIP_INFO, null);
                if (!TextUtils.isEmpty(json)) {
                    sipInfo = gson.fromJson(json, SipInfoData.class);
                }
            }
        }
        return sipInfo;
    }

    public synchronized void setSipInfo(SipInfoData info) {
        sipInfo = info;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            if (info == null) {
                prefs.edit().remove(KEY_SIP_INFO).apply();
            } else {
                prefs.edit().putString(KEY_SIP_INFO, gson.toJson(info)).apply();
            }
        }
    }

    /**
     * True when a SIP number, its password and the SIP domain are all there.
     */
    public boolean isValid() {
        SipInfoData info = getSipInfo();
        return info != null && !TextUtils.isEmpty(info.sip_no) && !TextUtils.isEmpty(info.sip_password)
                && !TextUtils.isEmpty(info.sip_domain);
    }

    private SharedPreferences prefs() {
        Context context = JalnelixCore.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
