/*
 * Holds the SDK's shared state in static fields: the application context, the API manager, the app
 * credentials, the app name and the network timeouts. Each initSDK variant builds the single
 * instance only while it is still null. The constructor stores the application context,
 * initialises SystemParm, creates a JalnelixAPIManagerImpl and starts file logging when debug is
 * on. The variants differ only in where appId and secretKey come from and in whether appName is
 * set. getAppContext throws until some initSDK has run.
 */
package com.jalnelix.sdk.core;

import android.content.Context;

import com.jalnelix.sdk.systemrom.SystemParm;

import logging.core.util.AppLog;
import logging.core.util.AppLog.FileLog;

/**
 * <pre>
 * sdk manager, for init sdk and get sdk info.
 * </pre>
 *
 */
public class JalnelixSDKManager {

    private static JalnelixSDKManager instance;

    private static Context appContext;

    private static IJalnelixAPIManager apiManager;

    private static String appId;

    private static String secretKey;

    private static String appName;

    /**
     * The three timeouts stay 0 until setTimeout is called, and nothing here requires that call to
     * come before or after initSDK.
     */
    private static int connectTimeout;

    private static int readTimeout;

    private static int writeTimeout;

    private JalnelixSDKManager(Context app) {
        // Only the application context is kept, so passing an Activity does not leave that
        // Activity referenced by this static field.
        appContext = app.getApplicationContext();
        SystemParm.instance().init(app);
        apiManager = new JalnelixAPIManagerImpl();

        // File logging starts only if debug is already on here, so setDebug(true) must be called
        // before initSDK for FileLog.init to run.
        if (AppLog.debugEnabled) FileLog.init();
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static int getWriteTimeout() {
        return writeTimeout;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new RuntimeException("SDK Application not initial yet");
        } else {
            return appContext;
        }
    }

    public static String getAppName() {
        return appName;
    }

    public static IJalnelixAPIManager getJalnelixAPIManager() {
        return apiManager;
    }

    /**
     * @param app              Application
     */
    public static void initSDK(Context app) {
        // Once instance is set, later initSDK calls do nothing, and the appId, secretKey and
        // appName from the first call remain.
        if (instance == null) {
            synchronized (JalnelixSDKManager.class) {
                instance = new JalnelixSDKManager(app);
                // Reads the credentials from SystemParm, which the constructor on the line above
                // has just initialised, so these two steps cannot swap order.
                appId = SystemParm.instance().getJalneLixAppID();
                secretKey = SystemParm.instance().getJalneLixSecretkey();
            }
        }
    }

    public static void setDebug(boolean debug) {
        AppLog.debugEnabled = debug;
    }

    public static void setTimeout(int connectTimeout, int readTimeout,int writeTimeout) {
        JalnelixSDKManager.connectTimeout = connectTimeout;
        JalnelixSDKManager.readTimeout = readTimeout;
        JalnelixSDKManager.writeTimeout = writeTimeout;
    }

    /**
     * @param app              Application
     * @param appId            APP id
     * @param secretKey        APP secret key
     */
    public static void initSDK(Context app, String appId, String secretKey) {
        if (instance == null) {
            synchronized (JalnelixSDKManager.class) {
                instance = new JalnelixSDKManager(app);
                JalnelixSDKManager.appId = appId;
                JalnelixSDKManager.secretKey = secretKey;
            }
        }
    }

    /**
     * @param app              Application
     * @param appId            APP id
     * @param secretKey        APP secret key
     * @param appName          APP name
     */
    public static void initSDK(Context app, String appId, String secretKey, String appName) {
        if (instance == null) {
            synchronized (JalnelixSDKManager.class) {
                // appName is set before the constructor runs; the other two variants never set it,
                // so getAppName stays null after them.
                JalnelixSDKManager.appName = appName;
                instance = new JalnelixSDKManager(app);
                JalnelixSDKManager.appId = appId;
                JalnelixSDKManager.secretKey = secretKey;
            }
        }
    }
}
