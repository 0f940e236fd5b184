package com.jalnelix.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnelix.sdk.PushSubscriptions;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.model.Room;
import com.jalnelix.sdk.sip.SipRegisterReceiver;
import com.jalnelix.utils.Utils;

import java.util.List;

import logging.core.util.AppLog;

/**
 * The SDK's core: the application context it runs in, the cloud server setting, and the start of
 * the SIP phone. The start is a broadcast to SipRegisterReceiver (isStartIntent), which starts
 * JalneLixPhoneService; the service then starts the core (startCore), which subscribes the push
 * topics of the user's rooms.
 */
public class JalnelixCore {

    private static final String TAG = "JalnelixCore";

    public static final String ACTION_START = "com.jalnelix.sip.start";

    private static final String PREFS = "jalnelix_sdk_config";

    private static final String KEY_SERVER_URL = "server_url";

    /**
     * Manifest meta-data naming the intercom cloud, when the setting above is not set.
     */
    private static final String META_SERVER_URL = "JALNELIX_SERVER_URL";

    private static Context context;

    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Makes sure the SDK is set up in this process (after a restart the service may come first).
     */
    public static void initialize(Context ctx) {
        setContext(ctx);
        JalnelixSDKManager.initSDK(ctx.getApplicationContext());
    }

    public static boolean isStartIntent(Intent intent) {
        return intent != null && ACTION_START.equals(intent.getAction());
    }

    /**
     * Asks SipRegisterReceiver to start the phone service.
     */
    public static void sendStartIntent(Context ctx) {
        Intent intent = new Intent(ctx, SipRegisterReceiver.class);
        intent.setAction(ACTION_START);
        Utils.sendAppBroadcast(ctx, intent);
    }

    /**
     * Runs when the phone service is created: the push topics of the user's rooms
     * (app/room_id/&lt;room id&gt;) are subscribed, so door calls reach this phone.
     */
    public static void startCore(Context ctx) {
        setContext(ctx);
        IJalnelixAPIManager apiManager = JalnelixSDKManager.getJalnelixAPIManager();
        if (apiManager == null) {
            AppLog.warn(TAG, "startCore: SDK not initialised");
            return;
        }
        apiManager.getRoomList(new JalnelixAPICallBack<List<Room>>() {
            @Override
            public void onResponse(List<Room> rooms) {
                for (Room room : rooms) {
                    PushSubscriptions.getInstance().addTopic("app/room_id/" + room.getRoom_number_id());
                }
            }

            @Override
            public void onFailure(CustomerThrowable throwable) {
                AppLog.warn(TAG, "startCore: no rooms, " + throwable.getMessage());
            }
        });
    }

    /**
     * The intercom cloud's base URL, ending with "/": the setting stored by setServerUrl, else the
     * manifest's JALNELIX_SERVER_URL meta-data.
     */
    public static String getServerUrl() {
        Context ctx = context != null ? context : JalnelixSDKManager.getAppContext();
        String url = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = Utils.getMetaData(ctx, META_SERVER_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setServerUrl(Context ctx, String url) {
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }
}
