/*
 * Static helpers for logging, JSON access, manifest meta-data lookup, time formatting, quoting,
 * integer parsing and package-scoped broadcasts. The JSON readers print exceptions and return null
 * or 0 instead of throwing, so callers must check the results. getMetaData tries three typed reads
 * in turn until one yields a non-empty value.
 */
package com.jalnelix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.core.util.AppLog;

public class Utils {
    public static void log(String tag, String log) {
        AppLog.print(tag, log);
    }
    /**
     * When put fails, the error is printed and the key is left unchanged.
     */
    public static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key gives null. org.json coerces a non-string value to its string form, so a
     * number comes back as text.
     */
    public static String getJsonString(JSONObject json, String key) {
        String value = null;

        try {
            value = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * A missing key or a value that is not an array gives null.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray value = null;

        try {
            value = json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A missing key or a value that is not an object gives null.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject value = null;

        try {
            value = json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;

    }

    /**
     * Any exception gives 0, so a missing or non-numeric key cannot be told apart from a stored 0.
     */
    public static int getJsonInt(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public enum NetworkType {
        WIFI,
        G2,
        G3,
        G4
    }

    /**
     * The first pass reads the raw value with String.valueOf, so an int 5 gives "5". The int and
     * float passes run only if that result is empty: the key is missing, holds an empty string, or
     * the lookup threw (a null metaData bundle throws inside the try). A missing key logs the
     * warning three times and returns "".
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object object = ai.metaData.get(key);
            if (object == null) {
                Utils.log("UICOMMON", "please set config value for " + key + " in manifest.xml first");
            } else {
                value = String.valueOf(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(value)) {
            int object = 0;
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                object = ai.metaData.getInt(key);
                if (object == 0) {
                    Utils.log("UICOMMON", "please set config value for " + key + " in manifest.xml first");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A stored 0 is treated as unset and becomes "".
            value = object == 0 ? "" : object + "";
        }

        if (TextUtils.isEmpty(value)) {
            float object = 0f;
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                object = ai.metaData.getFloat(key);
                if (object == 0) {
                    Utils.log("UICOMMON", "please set config value for " + key + " in manifest.xml first");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            value = object == 0 ? "" : object + "";
        }

        return value;
    }

    /**
     * The stamp is in seconds and is multiplied by 1000, so 60 formats as one minute after the
     * epoch in the default time zone. A new formatter per call keeps threads from sharing one.
     */
    public static String formatTime(long timeStamp, String pattern) {
        java.util.Date date = new Date(timeStamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Null or empty gives "". Text is wrapped unless it both starts and ends with a quote: abc
     * becomes "abc", "abc" is returned as is, and "abc becomes ""abc". A lone " counts as already
     * quoted.
     */
    public static String quote(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int len = str.length() - 1;
        if (len < 0) {
            return "";
        }
        if (str.charAt(0) != '"' || str.charAt(len) != '"') {
            return "\"" + str + "\"";
        }
        return str;
    }

    /**
     * Signs are not digits, so "-5" returns def. The empty string passes the digit check, but
     * parseInt then throws and def comes back. An overflowing value like "99999999999" also throws
     * and returns def.
     */
    public static int parseIntOrDefault(String s, int def) {
        if (!TextUtils.isDigitsOnly(s)) {
            return def;
        }
        int result = def;
        try {
            result = Integer.parseInt(s);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The package name is added as a category to the caller's intent, so only filters that declare
     * that category match.
     */
    public static void sendAppBroadcast(Context context, Intent intent) {
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
