package com.alnonix.alnonix_mqtt_sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state look-ups.
 */
public class NetworkUtils {

    /**
     * @return the ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE...),
     * or -1 when nothing is connected
     */
    public static int getConnectedType(Context context) {
        if (context == null) return -1;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return -1;
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }
}
