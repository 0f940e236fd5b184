/*
 * Answers questions about device types, such as names, image codes, mode types and capability
 * flags, from a JSON config stored in the app's private files directory. The first lookup parses
 * that file into mConfig. Each matching entry is found by a linear scan of the config list and
 * then kept in a small LRU cache keyed by the caller's device key. Keys that contain the
 * infrared-child type string are matched on subtype alone, and all other keys are matched on type
 * plus subtype. setContext must be called before any method that touches the file;
 * loadConfigFromAssetsFileWithResult seeds the file from a bundled asset, and updateConfig
 * replaces the in-memory config, clears the cache and rewrites the file.
 */
package com.alnonix.alnonix_mqtt_sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudAutoDeviceType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceTypeUtils {

    /**
     * Type strings that the is* checks compare with an entry's app device type;
     * TYPE_INFRARED_CHILD is also the substring that routes a key to subtype-only matching.
     */
    public static final String TYPE_AIR_CLEANER = "airCleaner";
    public static final String TYPE_AIR_CONTROLLER = "485AC";
    public static final String TYPE_AUDIBLE_ALARM = "acoustoOpticAlarm";
    public static final String TYPE_BACKGROUND_MUSIC = "bgMusic";
    public static final String TYPE_BATHROOM = "bathroom";
    public static final String TYPE_BATHROOM_MASTER = "bathroomMaster";
    public static final String TYPE_CAMERA = "camera";
    public static final String TYPE_COMMODE = "closestool";
    public static final String TYPE_CURTAIN = "curtain";
    public static final String TYPE_DRYING_RACK = "clothesDryer";
    public static final String TYPE_ELECTRIC_BOX = "electricBox";
    public static final String TYPE_ELECTRIC_METER = "ammeter";
    public static final String TYPE_HOUSE_NUMBER = "houseNumber";
    public static final String TYPE_INDUCTION_CARD = "inductionCard";
    public static final String TYPE_INFRARED_CHILD = "it_subdev";
    public static final String TYPE_INFRARED_FORWARDER = "infraredTransponder";
    public static final String TYPE_LOCK = "gateLock";
    public static final String TYPE_POWER_CONTROL = "powerCtl";
    public static final String TYPE_SCENE = "sceneSwitch";
    public static final String TYPE_SENSOR = "sensor";
    public static final String TYPE_SOCKET = "socket";
    public static final String TYPE_SWITCH = "switch";
    public static final String TYPE_THERMOSTAT = "thermostat";
    public static final String TYPE_TOWEL_RACK = "towelRack";
    public static final String TYPE_WATER_METER = "waterMeter";
    public static final String TYPE_WATER_PURIFIER = "waterPurifier";

    /**
     * Subtype strings as they appear in config entries; for infrared children the full subtype,
     * e.g. "it_subdev_3", is itself the lookup key.
     */
    public static final String SUBTYPE_LOCK_NB = "gateLock_nbiot";
    public static final String SUBTYPE_LOCK_ZIGBEE = "gateLock_zigbee";
    public static final String SUBTYPE_LOCK_ZIGBEE_JD = "gateLock_zigbee_jd";
    public static final String SUBTYPE_AIR_CLEANER_0 = "airCleaner_0";
    public static final String SUBTYPE_AIR_CLEANER_1 = "airCleaner_1";
    public static final String SUBTYPE_BATHROOM_BATHTUB = "bathtub";
    public static final String SUBTYPE_BATHROOM_LIGHT_ROOM = "lightRoom_0";
    public static final String SUBTYPE_BATHROOM_STEAM_ROOM = "steamRoom";
    public static final String SUBTYPE_BATHROOM_STEAM_ROOM_1 = "steamRoom_1";
    public static final String SUBTYPE_SWITCH_LIGHT_ELECTRIC = "lightElectric";
    public static final String SUBTYPE_SCENE_CUBE = "cube";
    public static final String SUBTYPE_SCENE_N = "nSwitch";
    public static final String SUBTYPE_SCENE_CS = "csSwitch";
    public static final String SUBTYPE_SCENE_IC = "icSwitch";
    public static final String SUBTYPE_TOWEL_RACK_0 = "towelRack_0";
    public static final String SUBTYPE_CAMERA_VST = "vst_camera";
    public static final String SUBTYPE_WATER_PURIFIER_0 = "waterPurifier_0";
    public final static String SUBTYPE_INFRARED_STUDY = "it_subdev_0";
    public final static String SUBTYPE_INFRARED_1 = "it_subdev_1";
    public final static String SUBTYPE_INFRARED_2 = "it_subdev_2";
    public final static String SUBTYPE_INFRARED_3 = "it_subdev_3";
    public final static String SUBTYPE_INFRARED_4 = "it_subdev_4";
    public final static String SUBTYPE_INFRARED_5 = "it_subdev_5";
    public final static String SUBTYPE_INFRARED_6 = "it_subdev_6";
    public final static String SUBTYPE_INFRARED_7 = "it_subdev_7";
    public final static String SUBTYPE_INFRARED_8 = "it_subdev_8";
    public final static String SUBTYPE_INFRARED_9 = "it_subdev_9";
    public final static String SUBTYPE_INFRARED_10 = "it_subdev_10";
    public static final String SUBTYPE_SWITCH_ELECTRIC = "electric";
    public static final String SUBTYPE_BACKGROUND_MUSIC_SBK = "sbk";
    public static final String SUBTYPE_BACKGROUND_MUSIC_WISE = "wise";
    public static final String SUBTYPE_ELECTRIC_BOX_MAIN = "main";
    public static final String SUBTYPE_ELECTRIC_BOX_BRANCH_MAIN = "mainBranch";
    public static final String SUBTYPE_ELECTRIC_BOX_BRANCH_SUB = "subbranch";
    public static final String SUBTYPE_SENSOR_SOS = "sos";
    public static final String SUBTYPE_SENSOR_AIR_QUALITY = "airQuality";
    public static final String SUBTYPE_SENSOR_AIR_QUALITY_1 = "airQuality_1";
    public static final String SUBTYPE_SENSOR_CO = "CO";
    public static final String SUBTYPE_SENSOR_COMBUSTIBLE_GAS = "combustibleGas";
    public static final String SUBTYPE_SENSOR_DOOR = "doorsensor";
    public static final String SUBTYPE_SENSOR_HUMAN_BODY_INFRARED = "humanBodyInfrared";
    public static final String SUBTYPE_SENSOR_HUMAN_PRESENCE = "humanPresence";
    public static final String SUBTYPE_SENSOR_SMOKE = "smoke";
    public static final String SUBTYPE_SENSOR_TEMP_HUM = "temAndHum";
    public static final String SUBTYPE_SENSOR_WATER_LOGGING = "waterlogging";
    public static final String SUBTYPE_DRYING_RACK_0 = "clothesDryer_0";
    public static final String SUBTYPE_DRYING_RACK_LIGHT = "clothesDryer_1";
    public static final String SUBTYPE_DRYING_RACK_HEATING = "clothesDryer_2";
    public static final String SUBTYPE_DRYING_RACK_FULL = "clothesDryer_3";
    public static final String SUBTYPE_THERMOSTAT_0 = "thermostat_0";
    public static final String SUBTYPE_THERMOSTAT_1 = "thermostat_1";
    public static final String SUBTYPE_THERMOSTAT_2 = "thermostat_2";
    public static final String SUBTYPE_THERMOSTAT_3 = "thermostat_3";
    public static final String SUBTYPE_THERMOSTAT_4 = "thermostat_4";
    public static final String SUBTYPE_THERMOSTAT_5 = "thermostat_5";
    public static final String SUBTYPE_THERMOSTAT_6 = "thermostat_6";
    public static final String SUBTYPE_THERMOSTAT_7 = "thermostat_7";
    public static final String SUBTYPE_THERMOSTAT_8 = "thermostat_8";
    public static final String SUBTYPE_THERMOSTAT_9 = "thermostat_9";
    public static final String SUBTYPE_THERMOSTAT_10 = "thermostat_10";
    public static final String SUBTYPE_THERMOSTAT_11 = "thermostat_11";
    public static final String SUBTYPE_THERMOSTAT_12 = "thermostat_12";
    public static final String SUBTYPE_THERMOSTAT_13 = "thermostat_13";
    public static final String SUBTYPE_THERMOSTAT_14 = "thermostat_14";
    public static final String SUBTYPE_THERMOSTAT_15 = "thermostat_15";
    public static final String SUBTYPE_THERMOSTAT_16 = "thermostat_16";
    public static final String SUBTYPE_AIR_CONTROLLER_0 = "485AC_0";
    public static final String SUBTYPE_AIR_CONTROLLER_1 = "485AC_1";
    public static final String SUBTYPE_AIR_CONTROLLER_2 = "485AC_2";
    public static final String SUBTYPE_AIR_CONTROLLER_2_0 = "485AC_2_0";
    public static final String SUBTYPE_AIR_CONTROLLER_2_1 = "485AC_2_1";
    public static final String SUBTYPE_AIR_CONTROLLER_2_2 = "485AC_2_2";

    public static final String COMM_MODE_CLOUD = "wifi_cloud";
    public static final String COMM_MODE_INFRARED_CHILD = "infrared_child";

    /**
     * Values that getColorType can return; its fallback "0" is the same string as COLOR_TYPE_RGB.
     */
    public static final String COLOR_TYPE_RGB = "0";
    public static final String COLOR_TYPE_TEMP = "1";
    public static final String COLOR_TYPE_RGB_TEMP = "2";

    /**
     * Flag value that every boolean support* method requires; any other value, including null,
     * reads as false.
     */
    private static final String ENABLE = "1";

    /**
     * Holds at most 16 entries, counted by number; both lookup methods share it under the raw
     * device key, and only successful lookups are stored, so a miss repeats the full scan each
     * time.
     */
    private final LruCache<String, CloudAutoDeviceType.Recv.AutoDeviceType> mDeviceTypeLruCache = new LruCache<>(16);


    /**
     * Source of the files directory and the assets; it stays null until setContext, and file
     * access attempted before then throws inside the try blocks and is only logged.
     */
    private Context mContext;
    /**
     * Parsed config, loaded lazily by getAutoDeviceTypeConfig and replaced by updateConfig; while
     * it is null every lookup tries to read the file again.
     */
    private CloudAutoDeviceType.Recv mConfig;
    private final Gson mGson;


    /**
     * Holder idiom: the JVM creates sInstance only when getInstant first touches this class, and
     * class initialisation makes that creation happen once.
     */
    private static final class ClassHolder {
        private static final DeviceTypeUtils sInstance = new DeviceTypeUtils();
    }


    /**
     * The constructor is public, so other instances can exist; each one has its own mConfig, cache
     * and context, and none of that is shared with the holder instance.
     */
    public DeviceTypeUtils() {
        mGson = GsonUtil.newGson();
    }


    public static DeviceTypeUtils getInstant() {
        return ClassHolder.sInstance;
    }


    public void setContext(Context context) {
        mContext = context;
    }



    /**
     * Returns the stored config text, or "" when the file is missing or reading fails. The buffer
     * is sized by available() and filled by one read call, then decoded as UTF-8.
     */
    private String read() {
        String result = "";
        FileInputStream inputStream = null;
        try {
            String filePath = mContext.getFilesDir().getAbsolutePath() + "/home_os_auto_device_config.txt";
            File file = new File(filePath);
            // A missing file yields "", which Gson parses to null, so mConfig stays unset until a
            // file exists.
            if (!file.exists()) {
                return "";
            }
            inputStream = new FileInputStream(file);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            Logger.e(e, "read");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.e(e, "read-close");
                }
            }
        }
        return result;
    }


    /**
     * Replaces the config file with the given text and reports whether every step succeeded. Any
     * exception, including a null context or a null json, is logged and gives false.
     */
    private boolean write(String json) {
        boolean result;
        FileOutputStream outputStream = null;
        try {
            String filePath = mContext.getFilesDir().getAbsolutePath() + "/home_os_auto_device_config.txt";
            File file = new File(filePath);
            // The old file is deleted and a new empty one created before writing, so a failure
            // part-way can leave an empty or partial file behind.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, while read decodes as UTF-8; the two
            // agree on Android, where the default is UTF-8.
            outputStream.write(json.getBytes());
            // This closes the stream on success; the close in finally then runs a second time on
            // an already closed stream.
            outputStream.close();
            result = true;
        } catch (Exception e) {
            Logger.e(e, "write");
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.e(e, "write-close");
                }
            }
        }
        return result;
    }


    /**
     * Like the other per-key getters, this resolves through getAutoDeviceType1 and turns a missing
     * entry into "". A null key throws from the contains check there.
     */
    public String getAddDeviceType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getAddDeviceType();
    }


    public String getAndroidSupportVersion() {
        CloudAutoDeviceType.Recv autoDeviceTypeConfig = getAutoDeviceTypeConfig();
        if (autoDeviceTypeConfig == null) {
            return "";
        }
        return autoDeviceTypeConfig.getAndroidSupportVersion();
    }


    /**
     * Repeats the infrared-child routing of getAutoDeviceType1 inline, so both paths must be kept
     * in step if the matching rule changes.
     */
    public String getAppDeviceImageCode(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType;
        if (deviceKey.contains(TYPE_INFRARED_CHILD)) {
            autoDeviceType = getAutoDeviceTypeBySubtype(deviceKey);
        } else {
            autoDeviceType = getAutoDeviceType(deviceKey);
        }
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getDeviceImgCode();
    }


    public String getAppDeviceSubtype(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getAppDeviceSubtype();
    }


    public String getAppDeviceType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getAppDeviceType();
    }


    /**
     * Matches on the concatenation of type and subtype, e.g. "switch" + "lightElectric" gives the
     * key "switchlightElectric". A null subtype concatenates as the text "null", and when entries
     * repeat a key, the first one in the list wins.
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceType(String deviceKey) {
        // A cache hit returns whatever was stored under this key, even if
        // getAutoDeviceTypeBySubtype stored it, because the two methods share one cache.
        if (mDeviceTypeLruCache.get(deviceKey) != null) {
            return mDeviceTypeLruCache.get(deviceKey);
        }

        CloudAutoDeviceType.Recv autoDeviceTypeConfig = getAutoDeviceTypeConfig();
        if (autoDeviceTypeConfig == null) {
            return null;
        }
        // A config that parsed but has no "config" list behaves like a missing config.
        List<CloudAutoDeviceType.Recv.AutoDeviceType> config = autoDeviceTypeConfig.getConfig();
        if (config == null) {
            return null;
        }
        for (CloudAutoDeviceType.Recv.AutoDeviceType item : config) {
            String key = item.getDeviceType() + item.getDeviceSubtype();
            if (TextUtils.equals(deviceKey, key)) {
                mDeviceTypeLruCache.put(deviceKey, item);
                return item;
            }
        }
        return null;
    }


    /**
     * Chooses the matching rule from the key: a key containing "it_subdev", such as "it_subdev_0",
     * is looked up by subtype, while a key such as "curtainxyz" is looked up by type plus subtype.
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceType1(String deviceKey) {
        if (deviceKey.contains(TYPE_INFRARED_CHILD)) {
            return getAutoDeviceTypeBySubtype(deviceKey);
        } else {
            return getAutoDeviceType(deviceKey);
        }
    }


    /**
     * Matches the key against the entry's subtype alone, e.g. key "it_subdev_2" finds the entry
     * whose subtype is "it_subdev_2". A found entry is cached under the key.
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceTypeBySubtype(String deviceKey) {
        if (mDeviceTypeLruCache.get(deviceKey) != null) {
            return mDeviceTypeLruCache.get(deviceKey);
        }

        CloudAutoDeviceType.Recv autoDeviceTypeConfig = getAutoDeviceTypeConfig();
        if (autoDeviceTypeConfig == null) {
            return null;
        }
        List<CloudAutoDeviceType.Recv.AutoDeviceType> config = autoDeviceTypeConfig.getConfig();
        if (config == null) {
            return null;
        }
        for (CloudAutoDeviceType.Recv.AutoDeviceType item : config) {
            if (TextUtils.equals(deviceKey, item.getDeviceSubtype())) {
                mDeviceTypeLruCache.put(deviceKey, item);
                return item;
            }
        }
        return null;
    }


    /**
     * Parses the file once and then returns the same object. If the file is missing, empty or
     * malformed, mConfig stays null and the file is read again on every later call.
     */
    public CloudAutoDeviceType.Recv getAutoDeviceTypeConfig() {
        if (mConfig == null) {
            String json = read();
            // Malformed file content makes Gson throw here; it is logged and mConfig stays null.
            try {
                mConfig = mGson.fromJson(json, CloudAutoDeviceType.Recv.class);
            } catch (Exception e) {
                Logger.e(e, "getAutoDeviceTypeConfig");
            }
        }
        return mConfig;
    }


    /**
     * Falls back to "0" when there is no entry, no special block or no colorType, so an unknown
     * device reports the same color type as an RGB one.
     */
    public String getColorType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "0";
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return "0";
        }
        String colorType = special.getColorType();
        return colorType == null ? "0" : colorType;
    }


    /**
     * Reports the version field of the whole config rather than of an entry, or "" when no config
     * is loaded.
     */
    public String getConfigVersion() {
        CloudAutoDeviceType.Recv autoDeviceTypeConfig = getAutoDeviceTypeConfig();
        if (autoDeviceTypeConfig == null) {
            return "";
        }
        return autoDeviceTypeConfig.getConfigVersion();
    }


    public String getDeviceType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getDeviceType();
    }


    public String getDeviceTypeName(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getDeviceName();
    }


    /**
     * Returns the special block's emergencyAlert number as stored, with 0 when there is no entry
     * or no special block.
     */
    public int getEmergencyAlert(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return 0;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return 0;
        }
        return special.getEmergencyAlert();
    }


    public String getModeSubtype(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getModeSubtype();
    }


    public String getModeType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return "";
        }
        return autoDeviceType.getModeType();
    }


    /**
     * Each is* check compares the entry's app device type with one type constant; an unknown key
     * yields "", which matches none of them, so the result is false.
     */
    public boolean isAirController(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_AIR_CONTROLLER);
    }


    public boolean isCamera(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_CAMERA);
    }


    public boolean isCurtain(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_CURTAIN);
    }


    /**
     * A key routed here by the "it_subdev" substring is matched by subtype, and this returns true
     * only if that entry's app device type is exactly "it_subdev".
     */
    public boolean isInfraredChild(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_INFRARED_CHILD);
    }


    public boolean isInfraredForwarder(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_INFRARED_FORWARDER);
    }


    public boolean isInfraredForwarderAir(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        // The power check uses this instance's config, like the type check above.
        return TextUtils.equals(appDeviceType, TYPE_INFRARED_FORWARDER) && supportPower(deviceKey);
    }


    /**
     * True when the app device type is either the water meter or the electric meter type.
     */
    public boolean isMeter(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_WATER_METER) ||
                TextUtils.equals(appDeviceType, TYPE_ELECTRIC_METER);
    }


    public boolean isPowerController(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_POWER_CONTROL);
    }


    public boolean isSceneSwitch(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_SCENE);
    }


    public boolean isSensor(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_SENSOR);
    }


    public boolean isSwitch(String deviceKey) {
        String appDeviceType = getAppDeviceType(deviceKey);
        return TextUtils.equals(appDeviceType, TYPE_SWITCH);
    }


    /**
     * Same as loadConfigFromAssetsFileWithResult, with the success flag dropped.
     */
    public void loadConfigFromAssetsFile() {
        loadConfigFromAssetsFileWithResult();
    }


    /**
     * Copies the bundled asset "auto_device_config.json" into the private config file and returns
     * the result of write. It leaves mConfig and the cache untouched, so the new file is parsed
     * only if this instance has not loaded a config yet.
     */
    public boolean loadConfigFromAssetsFileWithResult() {
        InputStreamReader reader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default.
            reader = new InputStreamReader(mContext.getResources().getAssets().open("auto_device_config.json"));
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line endings and the lines are joined with no separator, so the
            // written JSON is one line; JSON strings cannot hold raw newlines, so parsing is
            // unaffected.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            String json = builder.toString();
            return write(json);
        } catch (Exception e) {
            // Failures here are logged at debug level, unlike the error-level logging elsewhere in
            // the class.
            Logger.d(e, "loadConfigFromAssetsFile");
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.e(e, "loadConfigFromAssetsFile-close");
                }
            }
        }
    }


    /**
     * Same lookup routing as getAutoDeviceType1, written inline; true only when createAutoAction
     * is exactly "1".
     */
    public boolean supportAutoAction(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType;
        if (deviceKey.contains(TYPE_INFRARED_CHILD)) {
            autoDeviceType = getAutoDeviceTypeBySubtype(deviceKey);
        } else {
            autoDeviceType = getAutoDeviceType(deviceKey);
        }
        if (autoDeviceType == null) {
            return false;
        }
        return TextUtils.equals(autoDeviceType.getCreateAutoAction(), ENABLE);
    }


    /**
     * True only when the entry's createAutoTrigger is exactly "1"; a missing entry gives false.
     */
    public boolean supportAutoTrigger(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType;
        if (deviceKey.contains(TYPE_INFRARED_CHILD)) {
            autoDeviceType = getAutoDeviceTypeBySubtype(deviceKey);
        } else {
            autoDeviceType = getAutoDeviceType(deviceKey);
        }
        if (autoDeviceType == null) {
            return false;
        }
        return TextUtils.equals(autoDeviceType.getCreateAutoTrigger(), ENABLE);
    }


    /**
     * The special-block flags share one pattern: no entry, no special block or any value other
     * than "1" all give false.
     */
    public boolean supportBind(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getEnableBind(), ENABLE);
    }


    /**
     * Reads the preDis flag of the special block.
     */
    public boolean supportBroken(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getPreDis(), ENABLE);
    }


    public boolean supportColor(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getColor(), ENABLE);
    }


    /**
     * Same inline routing as supportAutoAction, checking createScene instead.
     */
    public boolean supportCreateScene(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType;
        if (deviceKey.contains(TYPE_INFRARED_CHILD)) {
            autoDeviceType = getAutoDeviceTypeBySubtype(deviceKey);
        } else {
            autoDeviceType = getAutoDeviceType(deviceKey);
        }
        if (autoDeviceType == null) {
            return false;
        }
        return TextUtils.equals(autoDeviceType.getCreateScene(), ENABLE);
    }


    /**
     * Reads the special block's electricity flag as "1" or not.
     */
    public boolean supportElectricity(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getElectricity(), ENABLE);
    }


    /**
     * Returns the special block's electricityCalType as stored, defaulting to 0 when the entry or
     * special block is absent.
     */
    public int supportElectricityType(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return 0;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return 0;
        }
        return special.getElectricityCalType();
    }


    public boolean supportLight(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getLight(), ENABLE);
    }


    public boolean supportMutualControl(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getMutualCtl(), ENABLE);
    }


    public boolean supportPower(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getPower(), ENABLE);
    }


    public boolean supportProgress(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getProgress(), ENABLE);
    }


    /**
     * Reads the same electricity flag as supportElectricity, so the two methods always agree for a
     * given key.
     */
    public boolean supportSensorElectricity(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return false;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return false;
        }
        return TextUtils.equals(special.getElectricity(), ENABLE);
    }


    /**
     * Defaults to 1 switch when the entry, the special block or a parsable count is missing. For
     * example "3" gives 3, while null, "" or "two" makes parseInt throw NumberFormatException and
     * gives 1.
     */
    public int supportSwitchCount(String deviceKey) {
        CloudAutoDeviceType.Recv.AutoDeviceType autoDeviceType = getAutoDeviceType1(deviceKey);
        if (autoDeviceType == null) {
            return 1;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = autoDeviceType.getSpecial();
        if (special == null) {
            return 1;
        }
        try {
            String switchCount = special.getSwitchCount();
            return Integer.parseInt(switchCount);
        } catch (NumberFormatException e) {
            return 1;
        }
    }


    /**
     * Replaces the active config with new JSON text. Empty or null input and JSON that parses to
     * null are ignored, and any parse exception is swallowed, so the previous config stays active
     * in each of those cases.
     */
    public void updateConfig(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            CloudAutoDeviceType.Recv recv = mGson.fromJson(json, CloudAutoDeviceType.Recv.class);
            if (recv == null) {
                return;
            }
            // The order matters: the new config goes live first, then the cache is emptied so no
            // entry from the old config is served, and last the text is saved so that later reads
            // of the file see the same config.
            mConfig = recv;
            mDeviceTypeLruCache.evictAll();
            // The boolean from write is ignored, so a failed save still leaves the new config
            // active in memory until the process ends.
            write(json);
        } catch (Exception e) {
        }
    }

}
