/*
 * Sets or deletes the JPush alias for the app, passing the application context and a fixed
 * sequence number of 1 to both calls.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class PushAliasUtils {

    public static void setPushAlias(Context context, String alias) {
        JPushInterface.setAlias(context.getApplicationContext(), 1, alias);
    }

    public static void deletePushAlias(Context context) {
        JPushInterface.deleteAlias(context.getApplicationContext(), 1);
    }
}
