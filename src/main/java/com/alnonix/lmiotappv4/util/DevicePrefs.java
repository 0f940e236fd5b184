package com.alnonix.lmiotappv4.util;

import android.content.Context;

/**
 * Per-device values kept in the app's preferences (intercom rooms, camera passwords), stored
 * through PreferenceUtils under the key the caller names.
 */
public class DevicePrefs {

    public static String getString(String key, String def) {
        return PreferenceUtils.getString(key, def);
    }

    public static void putString(String key, String value) {
        PreferenceUtils.putString(key, value);
    }

    public static void remove(String key) {
        PreferenceUtils.remove(key);
    }

    /** The password saved for a camera, under its id; def when none is saved. */
    public static String getCameraPassword(Context context, String cameraId, String def) {
        return PreferenceUtils.getString(context, cameraId, def);
    }
}
