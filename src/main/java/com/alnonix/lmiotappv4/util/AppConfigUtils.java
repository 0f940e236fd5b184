package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.constant.CompanyMark;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.UUID;

/**
 * The app's configuration by company mark (constant.CompanyMark): the mark chosen for this install
 * (preference HOST_MARK, set from a server-change QR code or the mark settings) or, when none is
 * chosen, the build's own company_type. From it come the default MQTT server, the cloud topic, the
 * home style, the update mark, the home header picture and the user id suffix.
 */
public class AppConfigUtils {

    /** Preference holding the server-list address (the settings server's getserverlist). */
    public static final String SERVER_LIST_URL = "SERVER_LIST_URL";
    private static final String DEFAULT_SERVER_LIST_URL = "http://appadmin.example/app/getserverlist";

    /** The chosen mark; "" when none was chosen. */
    public static String getHostMark(Context context) {
        return PreferenceUtils.getString("HOST_MARK", "");
    }

    /** The chosen mark, else the build's company type. */
    public static String getHostMarkOrDefault(Context context) {
        String mark = getHostMark(context);
        if (TextUtils.isEmpty(mark)) {
            mark = context.getString(R.string.company_type);
        }
        return mark;
    }

    private static CompanyMark getCompanyMark(Context context) {
        return CompanyMark.get(getHostMarkOrDefault(context));
    }

    /** The application name the settings server knows this app by ("" means: no update check). */
    public static String getUpdateMark(Context context) {
        return getCompanyMark(context).updateMark;
    }

    public static int getHomeBgResId(Context context) {
        return getCompanyMark(context).homeBgResId;
    }

    /** The mark's home style is also its cloud topic flag (1 normal, 2 the WLM topic). */
    public static void updateCloudTopic(Context context) {
        MqttManager.getInstance().setCloudTopicFlag(getCompanyMark(context).homeStyle);
    }

    /**
     * Fills what a first start (or a reset server configuration) leaves empty: the mark, the MQTT
     * server and the home style. Values already set are kept.
     */
    public static void initDefaultConfig(Context context) {
        CompanyMark mark = getCompanyMark(context);
        if (TextUtils.isEmpty(getHostMark(context)) && mark != CompanyMark.UN_KNOWN) {
            PreferenceUtils.putString("HOST_MARK", mark.hostMark);
        }
        if (TextUtils.isEmpty(PreferenceUtils.getString("MQTT_SERVER_IP", ""))
                && !TextUtils.isEmpty(mark.serverIp)) {
            PreferenceUtils.putString("MQTT_SERVER_IP", mark.serverIp);
        }
        if (PreferenceUtils.getInt("HOME_SHOW_STYLE", 0) == 0) {
            PreferenceUtils.putInt("HOME_SHOW_STYLE", mark.homeStyle);
        }
        // the update check (personal "version", download QR) reads the mark's update name here
        if (TextUtils.isEmpty(PreferenceUtils.getString("APP_UPDATE_MARK", ""))) {
            PreferenceUtils.putString("APP_UPDATE_MARK", mark.updateMark);
        }
    }

    /**
     * The user's id, the MQTT topic the cloud answers on. Made once and kept DES-encrypted in
     * USER_ID (key: the mark and its hashCode): the device's Android id, or a random one when that
     * is not unique (USER_ID_NOT_UNIQUE), with the mark's user id suffix.
     */
    public static String getUserId(Context context) {
        String mark = PreferenceUtils.getString("HOST_MARK", "");
        String key = mark + mark.hashCode();
        String userId = DesCryptoUtils.decrypt(PreferenceUtils.getString("USER_ID", ""), key);
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        String id = null;
        if (!PreferenceUtils.getBoolean("USER_ID_NOT_UNIQUE", false)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        userId = id + CompanyMark.get(mark).userIdSuffix;
        PreferenceUtils.putString("USER_ID", DesCryptoUtils.encrypt(userId, key));
        return userId;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, "getAppVersion");
            return "";
        }
    }

    /** Asks the settings server for its server list (MQTT server, app update) for this app. */
    public static void fetchServerList(Context context, StringCallback callback) {
        String url = PreferenceUtils.getString(SERVER_LIST_URL, DEFAULT_SERVER_LIST_URL);
        OkGo.<String>post(url)
                .tag(context)
                .params("application", getUpdateMark(context))
                .execute(callback);
    }

    /** Reminds a user whose id is not tied to a phone number to bind one. */
    public static void showBindPhoneReminder(Context context) {
        Toast.makeText(context, R.string.personal_bind_phone_reminder, Toast.LENGTH_LONG).show();
    }
}
