/*
 * Maps device type and subtype strings to per-device settings held in a JSON config, and answers
 * feature queries about those settings. The config is parsed lazily from a file under a settable
 * directory prefix on first use. It can be replaced by updateConfig, or the file can be rewritten
 * from a bundled classpath resource. Per-device queries route their key through getAutoDeviceType1
 * or the same inline check: keys containing the infrared child type go to a subtype-only search,
 * and all others go to a search on type plus subtype, with hits kept in one shared LRU cache.
 * Missing entries yield fixed defaults: empty strings, false, 0, 1 or the RGB color type.
 */
package com.taltatro.mqtt.sdk;

import android.util.LruCache;

import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudAutoDeviceType;
import com.taltatro.mqtt.sdk.common.json.parse.JsonParser;
import com.taltatro.mqtt.sdk.internal.MqttLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 设备配置类
 */
public final class DeviceTypeUtils {

    /**
     * Feature flags in the config count as on only when they equal this text exactly; any other
     * value, including null, reads as off.
     */
    private static final String ENABLE = "1";

    /**
     * Values returned by getColorType; the first is also its fallback when no entry, special block
     * or color type is found.
     */
    public static final String COLOR_TYPE_RGB = "0";
    public static final String COLOR_TYPE_TEMP = "1";
    public static final String COLOR_TYPE_RGB_TEMP = "2";

    /**
     * Wifi直连
     */
    public static final String COMM_MODE_CLOUD = "wifi_cloud";
    /**
     * 红外转发子设备
     */
    public static final String COMM_MODE_INFRARED_CHILD = "infrared_child";

    /**
     * Directory of the config file; read and write join it to the file name with a slash, so it
     * needs to be set through setJsonFilePathPrefix before the first lookup, load or update
     * touches the file.
     */
    private String mJsonTextPathPrefix = "";

    //协议中的设备类型
    public static final String TYPE_SWITCH = "switch";
    public static final String TYPE_LOCK = "gateLock";
    public static final String TYPE_ROUTER = "router";
    public static final String TYPE_THERMOSTAT = "thermostat";
    public static final String TYPE_SCENE = "sceneSwitch";
    public static final String TYPE_SENSOR = "sensor";
    public static final String TYPE_CAMERA = "camera"; //Camera
    public static final String TYPE_AIR_CLEANER = "airCleaner";  //净化器
    public static final String TYPE_INFRARED_FORWARDER = "infraredTransponder";    //红外转发器
    /**
     * Any lookup key containing this text is matched on subtype alone, so infrared child keys such
     * as it_subdev_2 are looked up without a type prefix.
     */
    public static final String TYPE_INFRARED_CHILD = "it_subdev"; //常规红外子设备
    public static final String TYPE_AUDIBLE_ALARM = "acoustoOpticAlarm";  //音频警报器
    public static final String TYPE_BACKGROUND_MUSIC = "bgMusic";   //背景音
    public static final String TYPE_ELECTRIC_METER = "ammeter"; //电表
    public static final String TYPE_ELECTRIC_BOX = "electricBox"; //智能电箱
    public static final String TYPE_DRYING_RACK = "clothesDryer";
    public static final String TYPE_AIR_CONTROLLER = "485AC";    //空调控制器
    public static final String TYPE_ABB = "abb_0";
    public static final String TYPE_INDUCTION_CARD = "inductionCard";
    public static final String TYPE_SOCKET = "socket";
    public static final String TYPE_BED = "bed";
    public static final String TYPE_CURTAIN = "curtain";
    public static final String TYPE_BATHROOM = "bathroom";
    public static final String TYPE_TOWEL_RACK = "towelRack";
    public static final String TYPE_WATER_PURIFIER = "waterPurifier";
    public static final String TYPE_HOUSE_NUMBER = "houseNumber";
    public static final String TYPE_COMMODE = "closestool";
    public static final String TYPE_WATER_METER = "waterMeter";
    public static final String TYPE_POWER_CONTROL = "powerCtl"; //电源管家
    public static final String TYPE_BATHROOM_MASTER = "bathroomMaster"; //浴霸主机的设备类型

    //子类型
    public static final String SUBTYPE_SCENE_N = "nSwitch";
    public static final String SUBTYPE_SCENE_IC = "icSwitch";
    public static final String SUBTYPE_SCENE_CS = "csSwitch";
    public static final String SUBTYPE_SCENE_CUBE = "cube";
    public static final String SUBTYPE_SCENE_YM = "ym";
    public static final String SUBTYPE_SENSOR_DOOR = "doorsensor";
    public static final String SUBTYPE_SENSOR_CO = "CO";
    public static final String SUBTYPE_SENSOR_SMOKE = "smoke";
    public static final String SUBTYPE_SENSOR_COMBUSTIBLE_GAS = "combustibleGas";
    public static final String SUBTYPE_SENSOR_TEMP_HUM = "temAndHum";
    public static final String SUBTYPE_SENSOR_AIR_QUALITY = "airQuality";     //空气质量传感器
    public static final String SUBTYPE_SENSOR_AIR_QUALITY_1 = "airQuality_1"; //增强版空气质量传感器
    public static final String SUBTYPE_SENSOR_AIR_QUALITY_2 = "airQuality_2"; //Tvoc
    public static final String SUBTYPE_SENSOR_HUMAN_PRESENCE = "humanPresence";
    public static final String SUBTYPE_SENSOR_HUMAN_PRESENCE_2 = "humanPresence_2"; //6合 1 人在传感器
    public static final String SUBTYPE_SENSOR_HUMAN_BODY_INFRARED = "humanBodyInfrared";
    public static final String SUBTYPE_SENSOR_SOS = "sos";
    public static final String SUBTYPE_SENSOR_WATER_LOGGING = "waterlogging";
    public static final String SUBTYPE_DRYING_RACK_0 = "clothesDryer_0";
    public static final String SUBTYPE_DRYING_RACK_LIGHT = "clothesDryer_1";
    public static final String SUBTYPE_DRYING_RACK_HEATING = "clothesDryer_2";
    public static final String SUBTYPE_DRYING_RACK_FULL = "clothesDryer_3";
    public static final String SUBTYPE_AIR_CONTROLLER_1 = "485AC_1";             //485交流中央空调(普通485)
    public static final String SUBTYPE_AIR_CONTROLLER_0 = "485AC_0";             //485交流中央空调（VRV协议）
    public static final String SUBTYPE_AIR_CONTROLLER_2 = "485AC_2";             //485交流中央空调（水机、地暖）
    public static final String SUBTYPE_AIR_CONTROLLER_2_1 = "485AC_2_1";         //地暖
    public static final String SUBTYPE_AIR_CONTROLLER_2_2 = "485AC_2_2";         //水机、地暖
    public static final String SUBTYPE_AIR_CONTROLLER_2_0 = "485AC_2_0";         //水机
    public static final String SUBTYPE_AIR_CLEANER_0 = "airCleaner_0";           //空气净化器
    public static final String SUBTYPE_AIR_CLEANER_1 = "airCleaner_1";           //多功能新风机
    public static final String SUBTYPE_INFRARED_FORWARDER_0 = "infraredTransponder_0";
    public static final String SUBTYPE_INFRARED_FORWARDER_1 = "infraredTransponder_1";    //红外转发器
    public static final String SUBTYPE_BACKGROUND_MUSIC_WISE = "wise";    //WiseBg
    public static final String SUBTYPE_BACKGROUND_MUSIC_SBK = "sbk";
    public static final String SUBTYPE_ELECTRIC_BOX_MAIN = "main";
    public static final String SUBTYPE_ELECTRIC_BOX_BRANCH_MAIN = "mainBranch";
    public static final String SUBTYPE_ELECTRIC_BOX_BRANCH_SUB = "subbranch";
    public static final String SUBTYPE_POWER_CONTROL_CABLE_PROTECTOR = "cable_protector"; //电源管家设备子类型：电缆保护器
    public static final String SUBTYPE_SWITCH_LIGHT_SENSOR = "light_sensor";  //光感
    public static final String SUBTYPE_SWITCH_CCT = "cct";  //色温
    public static final String SUBTYPE_SWITCH_RGBCW = "rgbcw"; //彩灯
    public static final String SUBTYPE_SWITCH_LIGHT = "light";  //灯
    public static final String SUBTYPE_SWITCH_COLOR = "color"; //彩灯－自定义调节
    public static final String SUBTYPE_SWITCH_BLE_MESH = "ble_mesh";
    public static final String SUBTYPE_SWITCH_BLE_WIFI = "ble_wifi";
    public static final String SUBTYPE_SWITCH_ELECTRIC = "electric";
    public static final String SUBTYPE_SWITCH_LIGHT_ELECTRIC = "lightElectric";
    public static final String SUBTYPE_SWITCH_VARIABLE = "variableSwitch";
    public static final String SUBTYPE_SWITCH_VARIABLE_METERING = "variableMeteringSwitch";
    public static final String SUBTYPE_SWITCH_L0002 = "L0002";
    public static final String SUBTYPE_LOCK_NB = "gateLock_nbiot";
    public static final String SUBTYPE_LOCK_ZIGBEE = "gateLock_zigbee";
    public static final String SUBTYPE_LOCK_ZIGBEE_JD = "gateLock_zigbee_jd";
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
    public static final String SUBTYPE_INFRARED_1 = "it_subdev_1";  //电视
    public static final String SUBTYPE_INFRARED_2 = "it_subdev_2";  //空调
    public static final String SUBTYPE_INFRARED_3 = "it_subdev_3";  //投影仪
    public static final String SUBTYPE_INFRARED_4 = "it_subdev_4";  //电视背景墙
    public static final String SUBTYPE_INFRARED_5 = "it_subdev_5";  //风扇
    public static final String SUBTYPE_INFRARED_6 = "it_subdev_6";  //机顶盒
    public static final String SUBTYPE_INFRARED_7 = "it_subdev_7";  //机械手
    public static final String SUBTYPE_INFRARED_8 = "it_subdev_8";
    public static final String SUBTYPE_INFRARED_9 = "it_subdev_9";
    public static final String SUBTYPE_INFRARED_10 = "it_subdev_10";
    /**
     * Contains the infrared child type as well, so lookups with this key also take the
     * subtype-only path.
     */
    public static final String SUBTYPE_INFRARED_STUDY = "it_subdev_0";
    public static final String SUBTYPE_CAMERA_VST = "vst_camera";
    public static final String SUBTYPE_SOCKET_1 = "socket_1";
    public static final String SUBTYPE_BATHROOM_STEAM_ROOM = "steamRoom";
    public static final String SUBTYPE_BATHROOM_STEAM_ROOM_1 = "steamRoom_1";
    public static final String SUBTYPE_BATHROOM_LIGHT_ROOM = "lightRoom_0";
    public static final String SUBTYPE_BATHROOM_BATHTUB = "bathtub";
    public static final String SUBTYPE_TOWEL_RACK_0 = "towelRack_0";
    public static final String SUBTYPE_WATER_PURIFIER_0 = "waterPurifier_0";

    /**
     * Parsed config, filled lazily by getAutoDeviceTypeConfig and replaced by updateConfig; it
     * stays null while the file is missing or does not parse, so each lookup retries the read.
     */
    private CloudAutoDeviceType.Recv mConfig;

    /**
     * Holds matched entries by lookup key and is sized 16. updateConfig clears it when the config
     * is replaced.
     */
    private final LruCache<String, CloudAutoDeviceType.Recv.AutoDeviceType> mDeviceTypeLruCache = new LruCache<>(16);

    /**
     * Holds the single instance; the JVM creates it when getInstant first touches this class, so
     * no locking is needed for creation.
     */
    public static final class InstanceHolder {
        public static final DeviceTypeUtils instance = new DeviceTypeUtils();
    }

    /**
     * Fixed file name under the prefix; read and write both use it, so updateConfig, the asset
     * load and lazy loading all meet at the same file.
     */
    public String getJsonFileName() {
        return "home_os_auto_device_config.txt";
    }

    /**
     * Returns the shared instance; the prefix, config and cache are per instance and therefore
     * shared by every caller.
     */
    public static DeviceTypeUtils getInstant() {
        return InstanceHolder.instance;
    }

    // 私有的构造方法 确保外界无法直接创建 DeviceTypeUtils 实例对象
    private DeviceTypeUtils() {
    }

    /**
     * Only changes where later reads and writes go; a config already loaded and the cached entries
     * are kept.
     */
    public void setJsonFilePathPrefix(String prefix) {
        mJsonTextPathPrefix = prefix;
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string when the file is absent or
     * reading throws; the error is logged, not rethrown.
     */
    private String read() {
        String message = "";
        FileInputStream fis = null;
        try {
            String path = mJsonTextPathPrefix + "/" + getJsonFileName();
            File file = new File(path);
            if (!file.exists()) {
                //如果文件不存在，直接返回空字符串
                return "";
            }
            fis = new FileInputStream(file);
            byte[] b = new byte[fis.available()];
            fis.read(b);
            message = new String(b, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            MqttLog.error("read", exception);
        } finally {
            // Closing in finally releases the stream even when reading throws; a failure while
            // closing is only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException exception) {
                    MqttLog.error("read-close", exception);
                }
            }
        }
        return message;
    }

    /**
     * Replaces the config file with the UTF-8 bytes of entity: any old file is deleted and a new
     * one created before writing. Returns true once the bytes are written and false after any
     * exception, which is logged; a null entity also ends on the false path.
     */
    private boolean write(String entity) {
        FileOutputStream fos = null;
        try {
            String path = mJsonTextPathPrefix + "/" + getJsonFileName();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(entity.getBytes(StandardCharsets.UTF_8));
            fos.close();
            return true;
        } catch (Exception exception) {
            MqttLog.error("write", exception);
        } finally {
            // Closing here also covers the case where writing throws before the close inside the
            // try block; a close failure is logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exception) {
                    MqttLog.error("write-close", exception);
                }
            }
        }
        return false;
    }

    /**
     * Resolves the entry through getAutoDeviceType1 and returns its add-device type, or an empty
     * string when no entry matches or no config is loaded.
     */
    public String getAddDeviceType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType deviceType = getAutoDeviceType1(subtype);
        if (deviceType == null) {
            return "";
        }
        return deviceType.getAddDeviceType();
    }

    /**
     * Reads a top-level field of the config rather than a device entry; empty when no config could
     * be loaded.
     */
    public String getAndroidSupportVersion() {
        CloudAutoDeviceType.Recv config = getAutoDeviceTypeConfig();
        if (config == null) {
            return "";
        }
        return config.getAndroidSupportVersion();
    }

    /**
     * Routes the key the same way getAutoDeviceType1 does, written inline, then returns the image
     * code, or empty when nothing matches.
     */
    public String getAppDeviceImageCode(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set;
        if (subtype.contains(DeviceTypeUtils.TYPE_INFRARED_CHILD)) {
            set = getAutoDeviceTypeBySubtype(subtype);
        } else {
            set = getAutoDeviceType(subtype);
        }
        if (set == null) {
            return "";
        }
        return set.getDeviceImgCode();
    }

    /**
     * Returns the entry's app subtype, or empty when no entry matches.
     */
    public String getAppDeviceSubtype(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getAppDeviceSubtype();
    }

    public String getAppDeviceType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getAppDeviceType();
    }

    /**
     * 以设备类型和设备子类型作为键值查询设备对象
     *
     * @param subtype 设备类型和设备子类型组合
     * @return 设备对象
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceType(String subtype) {
        // Keys are the entry's device type and subtype joined with no separator; for example type
        // switch and subtype light give switchlight. A cached hit returns at once; otherwise the
        // entry list is scanned in order, and the first match is cached and returned. Java
        // concatenation turns a null part into the text null, so such an entry only matches a key
        // spelled that way. A null key makes the LruCache throw.
        if (mDeviceTypeLruCache.get(subtype) != null) {
            return mDeviceTypeLruCache.get(subtype);
        }
        // With no config or no entry list nothing can match, and null is returned without caching
        // anything.
        CloudAutoDeviceType.Recv config = getAutoDeviceTypeConfig();
        if (config == null) {
            return null;
        }
        if (config.getConfig() == null) {
            return null;
        }
        //遍历通过类型慢慢找
        for (CloudAutoDeviceType.Recv.AutoDeviceType device : config.getConfig()) {
            if ((device.getDeviceType() + device.getDeviceSubtype()).equals(subtype)) {
                mDeviceTypeLruCache.put(subtype, device);
                return device;
            }
        }
        // Misses are not cached, so an unknown key rescans the whole list on every call.
        return null;
    }

    /**
     * 以设备类型/设备子类型查询设备对象（对外接口）
     *
     * @param subtype 设备类型/设备子类型
     * @return 设备对象
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceType1(String subtype) {
        // Needs a non-null key, since contains is called on it. For example it_subdev_2 holds the
        // infrared child type and is compared against subtypes alone, while switchlight goes to
        // the joined type and subtype search.
        if (subtype.contains(DeviceTypeUtils.TYPE_INFRARED_CHILD)) {
            return getAutoDeviceTypeBySubtype(subtype);
        }
        return getAutoDeviceType(subtype);
    }

    /**
     * 以设备子类型作为键值查询设备对象
     *
     * @param subtype 设备子类型组合
     * @return 设备对象
     */
    public CloudAutoDeviceType.Recv.AutoDeviceType getAutoDeviceTypeBySubtype(String subtype) {
        // Shares the cache with getAutoDeviceType and uses the raw argument as the key, so a key
        // first resolved by one lookup is served from the cache to the other as well.
        if (mDeviceTypeLruCache.get(subtype) != null) {
            return mDeviceTypeLruCache.get(subtype);
        }
        CloudAutoDeviceType.Recv config = getAutoDeviceTypeConfig();
        if (config == null) {
            return null;
        }
        if (config.getConfig() == null) {
            return null;
        }
        for (CloudAutoDeviceType.Recv.AutoDeviceType device : config.getConfig()) {
            // Entries with a null subtype are skipped rather than compared.
            if (device.getDeviceSubtype() != null && device.getDeviceSubtype().equals(subtype)) {
                mDeviceTypeLruCache.put(subtype, device);
                return device;
            }
        }
        return null;
    }

    /**
     * Loads lazily: only while mConfig is null is the file read and parsed, and only a non-null
     * parse result is kept. Until a parse succeeds, every call rereads the file; after that,
     * changes to the file are not picked up unless updateConfig replaces the config.
     */
    public CloudAutoDeviceType.Recv getAutoDeviceTypeConfig() {
        if (mConfig == null) {
            String json = read();
            CloudAutoDeviceType.Recv set = (CloudAutoDeviceType.Recv) JsonParser.fromJson(CloudAutoDeviceType.Recv.class, json);
            if (set != null) {
                mConfig = set;
            }
        }
        return mConfig;
    }

    /**
     * Falls back to COLOR_TYPE_RGB at each missing level: no entry, no special block, or no color
     * type. A value that is present is returned as stored, without being checked against the three
     * constants.
     */
    public String getColorType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return COLOR_TYPE_RGB;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) {
            return COLOR_TYPE_RGB;
        }
        String deviceSubType = special.getColorType();
        if (deviceSubType == null) {
            return COLOR_TYPE_RGB;
        }
        return deviceSubType;
    }

    /**
     * Like getAndroidSupportVersion, this reads a top-level config field and returns empty when no
     * config loads.
     */
    public String getConfigVersion() {
        CloudAutoDeviceType.Recv config = getAutoDeviceTypeConfig();
        if (config == null) {
            return "";
        }
        return config.getConfigVersion();
    }

    /**
     * Returns the type stored on the matched entry, so an infrared child key yields the type of
     * the entry found by its subtype.
     */
    public String getDeviceType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getDeviceType();
    }

    public String getDeviceTypeName(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getDeviceName();
    }

    /**
     * Returns the special block's emergency alert value, or 0 when the entry or its special block
     * is missing.
     */
    public int getEmergencyAlert(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType type = getAutoDeviceType1(subtype);
        if (type == null) {
            return 0;
        }
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = type.getSpecial();
        if (special == null) {
            return 0;
        }
        return special.getEmergencyAlert();
    }

    /**
     * Returns the entry's mode subtype, or empty when no entry matches; getModeType below does the
     * same for the mode type.
     */
    public String getModeSubtype(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getModeSubtype();
    }

    public String getModeType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) {
            return "";
        }
        return set.getModeType();
    }

    /**
     * Runs the asset load and discards its success flag.
     */
    public void loadConfigFromAssetsFile() {
        loadConfigFromAssetsFileWithResult();
    }

    /**
     * Copies the bundled classpath resource into the config file, joining its lines with no
     * separators because readLine strips line endings, and returns what write returns. It does not
     * touch mConfig or the cache, so a config that is already loaded stays in use, and the new
     * file is only read if mConfig is still null. A missing resource makes the InputStreamReader
     * constructor throw, which is logged and gives false.
     */
    public boolean loadConfigFromAssetsFileWithResult() {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = DeviceTypeUtils.class.getResourceAsStream("/auto_device_config.json");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            return write(buffer.toString());
        } catch (Exception exception) {
            MqttLog.error("loadConfigFromAssetsFile", exception);
        } finally {
            try {
                // Readers are closed from the outermost in; an IOException from one close skips
                // the remaining closes and is only printed.
                if (br != null) br.close();
                if (isr != null) isr.close();
                if (is != null) is.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Like the other flag queries that follow, this looks in the entry's special block and is true
     * only when the flag equals ENABLE; a missing entry or block gives false.
     */
    public boolean supportAtomSwitch(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getAtomSwitch());
    }

    /**
     * Reads createAutoAction from the entry itself, not from its special block, after the same
     * infrared routing as getAutoDeviceType1; supportAutoTrigger and supportCreateScene follow the
     * same pattern.
     */
    public boolean supportAutoAction(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set;
        if (subtype.contains(DeviceTypeUtils.TYPE_INFRARED_CHILD)) {
            set = getAutoDeviceTypeBySubtype(subtype);
        } else {
            set = getAutoDeviceType(subtype);
        }
        if (set == null) return false;
        return ENABLE.equals(set.getCreateAutoAction());
    }

    public boolean supportAutoTrigger(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set;
        if (subtype.contains(DeviceTypeUtils.TYPE_INFRARED_CHILD)) {
            set = getAutoDeviceTypeBySubtype(subtype);
        } else {
            set = getAutoDeviceType(subtype);
        }
        if (set == null) return false;
        return ENABLE.equals(set.getCreateAutoTrigger());
    }

    public boolean supportBind(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getEnableBind());
    }

    /**
     * The answer comes from the special block's preDis flag.
     */
    public boolean supportBroken(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getPreDis());
    }

    public boolean supportColor(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getColor());
    }

    public boolean supportCreateScene(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set;
        if (subtype.contains(DeviceTypeUtils.TYPE_INFRARED_CHILD)) {
            set = getAutoDeviceTypeBySubtype(subtype);
        } else {
            set = getAutoDeviceType(subtype);
        }
        if (set == null) return false;
        return ENABLE.equals(set.getCreateScene());
    }

    public boolean supportElectricity(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getElectricity());
    }

    /**
     * Returns the special block's electricity calculation type as stored, with 0 when the entry or
     * the block is missing.
     */
    public int supportElectricityType(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return 0;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return 0;
        return special.getElectricityCalType();
    }

    public boolean supportGroupCtrl(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getGroupCtl());
    }

    public boolean supportLight(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getLight());
    }

    public boolean supportLightOffTime(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getLightOffTime());
    }

    public boolean supportLightOnTime(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;
        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;
        return ENABLE.equals(special.getLightOnTime());
    }

    public boolean supportMutualControl(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;

        return ENABLE.equals(special.getMutualCtl());
    }

    public boolean supportPower(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;

        return ENABLE.equals(special.getPower());
    }

    public boolean supportProgress(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;

        return ENABLE.equals(special.getProgress());
    }

    /**
     * Reads the same electricity flag as supportElectricity, so both give the same answer for the
     * same key and config.
     */
    public boolean supportSensorElectricity(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;

        return ENABLE.equals(special.getElectricity());
    }

    /**
     * Parses the special block's switch count. A missing entry, a missing block, null or
     * non-numeric text all give 1, because Integer.parseInt throws NumberFormatException for null
     * as well; for example 3 gives 3 and two gives 1.
     */
    public int supportSwitchCount(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return 1;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return 1;
        try {
            return Integer.parseInt(special.getSwitchCount());
        } catch (NumberFormatException exception) {
            return 1;
        }
    }

    /**
     * True only when the special block's water value flag equals ENABLE.
     */
    public boolean supportWaterValueCtrl(String subtype) {
        CloudAutoDeviceType.Recv.AutoDeviceType set = getAutoDeviceType1(subtype);
        if (set == null) return false;

        CloudAutoDeviceType.Recv.AutoDeviceType.Special special = set.getSpecial();
        if (special == null) return false;

        return ENABLE.equals(special.getEnableWaterValue());
    }

    /**
     * Null, empty or unparsable JSON is ignored, leaving the current config, cache and file as
     * they are. Otherwise the parsed config replaces mConfig, the cache is cleared, and the raw
     * text is written to the file so a later lazy load finds it; the result of the write is not
     * reported to the caller.
     */
    public void updateConfig(String json) {
        if (json == null || json.isEmpty()) return;
        CloudAutoDeviceType.Recv set = (CloudAutoDeviceType.Recv) JsonParser.fromJson(CloudAutoDeviceType.Recv.class, json);
        if (set == null) return;
        // update
        mConfig = set;
        // Evicting after the swap matters: cached entries belong to the old config and would
        // otherwise keep answering lookups for their keys.
        mDeviceTypeLruCache.evictAll();
        // write
        write(json);
    }
}
