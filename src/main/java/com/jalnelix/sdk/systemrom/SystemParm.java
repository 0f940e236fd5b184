/*
 * Process-wide holder for app, device and SDK parameters, reached through the lazily created
 * instance(). init must run first, because the manifest, package, version and ANDROID_ID getters
 * read mContext. Most getters load a value on first call and cache it in a field, so later calls
 * return the same value, while a load that yields null or zero is retried next time. getRomFactory
 * classifies the ROM once by trying vendor checks in a fixed order, combining RomUtils tests with
 * this class's helpers, which read a BuildProperties map and system properties through reflection.
 */
package com.jalnelix.sdk.systemrom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemParm {
    private final static String TAG = SystemParm.class.getSimpleName();

    private String packageName;
    private String system_models;
    private String system_language;
    private String system_version;
    private String jalnelix_grant_type;
    private String jalnelix_appid;
    private String jalnelix_secretkey;
    private Context mContext = null;
    private String versionName;
    private int versionCode = 0;
    private String sdkVersionName = "1.5.0";
    private RomFactory romFactory;
    private String guid;
    private static SystemParm mSystemParm;

    private SystemParm() {
    }

    // ro.build.version.emui  华为
    // ro.miui.ui.version.name 小米
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_HUAWEI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_HUAWEI_MANUFACTURER_FLAG = "huawei";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_REDMI_FLAG = "redmi";
    private static final String KEY_NOTE_FLAG = "note";
    private static final String KEY_3_FLAG = "3";
    private static final String KEY_SMARTISAN_MANUFACTURER_FLAG = "smartisan";
    private static final String KEY_MEIZU_BRAND_FLAG = "Meizu";
    private static final String KEY_XIAOMI_BRAND_FLAG = "Xiaomi";

    private static final String JALNELIX_GRANT_TYPE = "JALNELIX_GRANT_TYPE";
    private static final String JALNELIX_APPID_KEY = "JALNELIX_APPID";
    private static final String JALNELIX_SECRETKEY_KEY = "JALNELIX_SECRETKEY";
    private static final int DEVICE_TYPE = 0x02;

    /**
     * Creates the instance on the first call and returns that same object afterwards; no Context
     * is needed here because init supplies it separately.
     */
    public static SystemParm instance() {
        if (mSystemParm == null) {
            mSystemParm = new SystemParm();
        }
        return mSystemParm;

    }

    /**
     * Stores the application context, not the one passed, so this static singleton does not keep
     * an Activity alive; must be called before any getter that reads mContext.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 获取在AndroidMainifest.xml中配置的字段值
     *
     * @param context 获取ApplicationInfo的Context
     * @param key     要查找的键值
     * @return
     */
    private String getManifestConfig(Context context, String key) {
        String appid = null;
        try {
            // Reads meta-data of the app's own package. String.valueOf turns non-string values
            // into text, e.g. an integer 42 becomes "42". A missing key logs and yields null; any
            // exception, including one from absent metaData, is printed and also yields null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get(key);
            appid = obj == null ? null : String.valueOf(obj);
            if (appid == null) {
                Log.e("UICOMMON", "please set config value for " + key + " in manifest.xml first");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appid;
    }



    /**
     * 当前设备类型
     *
     * @return
     */
    public String getDeviceType() {
        // DEVICE_TYPE is 0x02, which String.valueOf renders in decimal, so this returns "2".
        return String.valueOf(DEVICE_TYPE);
    }

    /**
     * get the gant type
     *
     * @return
     */
    public String getGrantType() {
        // Only a non-null result is cached, so while the key is missing each call repeats the
        // manifest lookup; the app id and secret key getters behave the same way.
        if (jalnelix_grant_type == null) {
            jalnelix_grant_type = getManifestConfig(mContext, JALNELIX_GRANT_TYPE);
        }

        return jalnelix_grant_type;
    }

    /**
     * get the jalnelix appid
     *
     * @return
     */
    public String getJalneLixAppID() {
        if (jalnelix_appid == null) {
            jalnelix_appid = getManifestConfig(mContext, JALNELIX_APPID_KEY);
        }
        return jalnelix_appid;
    }

    /**
     * get the jalnelix secretkey
     *
     * @return
     */
    public String getJalneLixSecretkey() {
        if (jalnelix_secretkey == null) {
            jalnelix_secretkey = getManifestConfig(mContext, JALNELIX_SECRETKEY_KEY);
        }
        return jalnelix_secretkey;
    }

    /**
     * 获取包名方法
     */
    public String getPackage() {
        if (packageName == null) {
            // Throws if init has not run, since mContext is still null.
            packageName = mContext.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取应用的版本号方法
     */

    public int getVersionCode() {
        // Zero marks not loaded, so if the lookup fails or the real version code is 0, the package
        // manager is asked again on each call.
        if (versionCode == 0) {
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getPackage(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }


    public String getVersionName() {
        if (versionName == null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getPackage(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public String getSDKVersionName() {
        return sdkVersionName;
    }

    /***
     * 系统表示码 系统语言环境码
     *
     * @return
     */
    public String getSystemLanguage() {
        if (system_language == null) {
            // Joins language and country with an underscore, e.g. zh and CN give "zh_CN", and a
            // locale with no country gives "zh_". The result is cached, so a later change of
            // default locale is not reflected.
            system_language = String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }
        return system_language;
    }

    /***
     * 获取系统的型号
     *
     * @return
     */
    public String getSystemModelNum() {
        if (system_models == null) {
            system_models = android.os.Build.MODEL;
        }

        return system_models;
    }

    /**
     * 获取系统版本号
     *
     * @return
     */
    public String getSystemVersion() {
        if (system_version == null) {
            system_version = android.os.Build.VERSION.RELEASE;
        }

        return system_version;
    }

    /**
     * 生成guid算法
     *
     * @return
     */
    public String getGuId() {
        if (guid == null) {
            // Only reads and caches ANDROID_ID from secure settings; nothing is generated here.
            guid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return guid;
    }

    /**
     * 获取机型硬件信息
     *
     * @return
     */
    public RomFactory getRomFactory() {
        // The ROM type is decided once and cached. Checks run in the fixed order of the branches
        // below, with OTHER as the fallback, so a device that passes several checks gets the
        // earliest one.
        if (romFactory == null) {
            // Stays null if loading throws; isMiUiRomSystem and isHuaWeiRomSystem then fall back
            // to Build fields alone.
            BuildProperties properties = null;
            try {
                properties = BuildProperties.newInstance();
            } catch (IOException e) {
                e.printStackTrace();
                romFactory = RomFactory.OTHER;
            }
            // Combines the getprop-based RomUtils test with the reflection-based isMeizuFlymeOS,
            // so either property path can identify the ROM.
            boolean isFlyme =  RomUtils.isFlyme() || isMeizuFlymeOS();
            if (isFlyme) {
                romFactory = RomFactory.MEIZU; // 判断魅族
            } else {
                if (RomUtils.isMiui()||isMiUiRomSystem(properties)) {
                    // 判断小米
                    romFactory = RomFactory.MIUI;
                } else {
                    if (RomUtils.isHuawei()||isHuaWeiRomSystem(properties)) {
                        // 判断华为
                        romFactory = RomFactory.HUAWEI;
                    } else {
                        if (RomUtils.isOppo()) {
                            // 判断OPPO
                            romFactory = RomFactory.OPPO;
                        }else{
                            romFactory = RomFactory.OTHER;
                        }
                    }
                }
            }
        }
        // Logged at error level on every call, whether or not the value was cached.
        Log.e(TAG,"getRomFactory rom:"+romFactory.getValue());
        return romFactory;
    }

    private boolean isMiUiRomSystem(BuildMap map) {
        boolean result;
        String manufacturer = Build.MANUFACTURER;
        // Without a map only a lowercase manufacturer substring test applies. With one, any of the
        // three property keys having a value suffices, or an exact BRAND or BOARD match; those
        // comparisons are case-sensitive, unlike the no-map branch.
        if (map == null) {
            result = manufacturer.toLowerCase().contains(KEY_XIAOMI_BRAND_FLAG.toLowerCase()) || manufacturer.toLowerCase().contains("miui");
        } else {
            result = map.getValue(KEY_MIUI_VERSION_CODE) != null || map.getValue(KEY_MIUI_VERSION_NAME) != null || map.getValue(KEY_MIUI_INTERNAL_STORAGE) != null || KEY_XIAOMI_BRAND_FLAG.equals(Build.BRAND) || "XiaoMi/MIUI".equals(Build.BOARD) || "XiaoMi".equals(Build.BRAND) || "MIUI".equals(Build.BRAND);
        }
        return result;


    }

    public static boolean isHuaWeiRomSystem(BuildMap map) {
        String manufacturer = Build.MANUFACTURER;
        boolean result = false;

        if (manufacturer != null) {
            result = manufacturer.toLowerCase().contains(KEY_HUAWEI_MANUFACTURER_FLAG.toLowerCase());// 先判断厂商
        }
        Log.e(TAG,"RomSystem:"+manufacturer);
        // Only when the manufacturer test fails and a map exists does the API-level key decide, by
        // its presence via containsKey rather than by its value.
        if (!result) {
            if (map != null) {
                result = map.containsKey(KEY_HUAWEI_API_LEVEL);
            }
        }
        return result;

    }

    public static boolean isRedMiNote3() {

        String model = Build.MODEL;
        boolean result;
        // The first test lowercases the model, but the note and 3 tests use it as is, so an all
        // upper-case NOTE fails; all three tests must hold.
        if (model != null) {
            result = model.toLowerCase().contains(KEY_REDMI_FLAG);
            result = result && model.contains(KEY_NOTE_FLAG);
            result = result && model.contains(KEY_3_FLAG);
        } else {
            result = false;
        }
        return result;
    }

    public static boolean isMeizuFlymeOS() {
        // Reads the same display-id key as RomUtils.isFlyme but by reflection, with "" as default
        // so an unset key returns false.
        String systemProperty = getSystemProperty(RomUtils.MEIZU_FLAG, "");
        if (TextUtils.isEmpty(systemProperty)) {
            return false;
        }
        return systemProperty.toLowerCase().contains(RomUtils.FLYME) || systemProperty.toLowerCase().contains(RomUtils.FLYME);
    }

    public static boolean isSmartisanOS() {
        // Manufacturer only, unlike RomUtils.isSmartisan, which tries the version property first.
        String manufacturer = Build.MANUFACTURER;
        boolean matches = false;
        if (manufacturer != null) {
            matches = manufacturer.toLowerCase().contains(KEY_SMARTISAN_MANUFACTURER_FLAG);
        }
        return matches;
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String ret;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; get is
            // static, so invoke ignores the Class object passed as receiver.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class, String.class);
            ret = (String) get.invoke(SystemProperties, key, defaultValue);
        } catch (ClassNotFoundException e) {
            Log.e("systemparam","SystemUtil=================>" + e.getMessage());
            ret = null;
        } catch (NoSuchMethodException e) {
            Log.e("systemparam","SystemUtil=================>" + e.getMessage());
            ret = null;
        } catch (IllegalAccessException e) {
            Log.e("systemparam","SystemUtil=================>" + e.getMessage());
            ret = null;
        } catch (IllegalArgumentException e) {
            Log.e("systemparam","SystemUtil=================>" + e.getMessage());
            ret = null;
        } catch (InvocationTargetException e) {
            Log.e("systemparam","SystemUtil=================>" + e.getMessage());
            ret = null;
        }
        return ret;
    }
}
