package com.alnonix.alnonix_mqtt_sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson and a factory for fresh ones.
 */
public class GsonUtil {

    private static Gson sGson;

    public static Gson newGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = newGson();
        }
        return sGson;
    }
}
