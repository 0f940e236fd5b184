/*
 * Keeps one SharedPreferences instance in a static field and routes every get, put and remove here
 * through it, so setPreferences must run before any other call. Each setter without the Async
 * suffix uses commit(), which writes to disk before it returns and blocks the calling thread.
 * Getters return the given default when the key is absent. The Context-taking overloads ignore
 * their context argument, so they read and write the same keys as the plain forms.
 */
package com.alnonix.lmiotappv4.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("ApplySharedPref")
public class PreferenceUtils {
    /**
     * Starts as null; any get, put or remove before setPreferences has run throws
     * NullPointerException.
     */
    private static SharedPreferences preferences;

    /**
     * Replaces the store for all later calls, so a second call moves every method here to the new
     * instance.
     */
    public static void setPreferences(SharedPreferences preferences) {
        PreferenceUtils.preferences = preferences;
    }

    public static void putString(String key, String value) {
        // commit() writes to disk on the calling thread, so calling this on the main thread blocks
        // it until the write ends.
        preferences.edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static String getString(String key, String def) {
        // Returns def when the key is absent; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException instead.
        return preferences.getString(key, def);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    /**
     * The context is not used, so this behaves exactly like putInt(String, int).
     */
    @Deprecated
    public static void putInt(Context context, String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    @Deprecated
    public static void putBoolean(Context context, String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    @Deprecated
    public static String getString(Context context, String key, String def) {
        // Reads the same key as getString(String, String); the context has no effect.
        return preferences.getString(key, def);
    }

    @Deprecated
    public static int getInt(Context context, String key, int def) {
        return preferences.getInt(key, def);
    }

    @Deprecated
    public static boolean getBoolean(Context context, String key, boolean def) {
        return preferences.getBoolean(key, def);
    }
    // Same store and keys as the setters above, written with apply() (in memory at once, to disk
    // in the background).
    public static void putBooleanAsync(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putStringAsync(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void removeAsync(String key) {
        preferences.edit().remove(key).apply();
    }

    // The services' form: as putBoolean(Context, String, boolean).
    public static void putBoolean3(Context context, String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
