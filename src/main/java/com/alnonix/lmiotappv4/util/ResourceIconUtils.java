/*
 * Maps codes for devices, scenes, areas, infrared keys, user types and signal strength to Android
 * drawable or string resource ids. Numeric codes are parsed and used as indexes into fixed,
 * zero-based resource tables, while text codes go through switch statements that end in a fallback
 * resource. Most lookups return the first table entry or a default resource when a code is not a
 * number or is not listed. The area background also depends on a stored home display style. Device
 * icons are resolved through DeviceTypeUtils and DeviceLogo, except for one switch type, which
 * picks from SWITCH_CHANGE_LOGO_IDS.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.constant.DeviceLogo;

/***************************************
 * Describe:   资源图标
 ***************************************/
public class ResourceIconUtils {

    /**
     * 通用场景Logo
     */
    private static final int[] SCENE_LOGO_IDS = {
            R.drawable.ic_scene_logo_01, R.drawable.ic_scene_logo_02, R.drawable.ic_scene_logo_03,
            R.drawable.ic_scene_logo_04, R.drawable.ic_scene_logo_05, R.drawable.ic_scene_logo_06,
            R.drawable.ic_scene_logo_07, R.drawable.ic_scene_logo_08, R.drawable.ic_scene_logo_09,
            R.drawable.ic_scene_logo_10, R.drawable.ic_scene_logo_11, R.drawable.ic_scene_logo_12,
            R.drawable.ic_scene_logo_13, R.drawable.ic_scene_logo_14, R.drawable.ic_scene_logo_15,
            R.drawable.ic_scene_logo_16, R.drawable.ic_scene_logo_17, R.drawable.ic_scene_logo_18,
            R.drawable.ic_scene_logo_19, R.drawable.ic_scene_logo_20, R.drawable.ic_scene_logo_21,
            R.drawable.ic_scene_logo_22, R.drawable.ic_scene_logo_23, R.drawable.ic_scene_logo_24,
            R.drawable.ic_scene_logo_25, R.drawable.ic_scene_logo_26, R.drawable.ic_scene_logo_27,
            R.drawable.ic_scene_logo_28, R.drawable.ic_scene_logo_29, R.drawable.ic_scene_logo_30,
            R.drawable.ic_scene_logo_31, R.drawable.ic_scene_logo_32, R.drawable.ic_scene_logo_33,
            R.drawable.ic_scene_logo_34, R.drawable.ic_scene_logo_35, R.drawable.ic_scene_logo_36,
            R.drawable.ic_scene_logo_37, R.drawable.ic_scene_logo_38, R.drawable.ic_scene_logo_39,
            R.drawable.ic_scene_logo_40, R.drawable.ic_scene_logo_41, R.drawable.ic_scene_logo_42,
            R.drawable.ic_scene_logo_43, R.drawable.ic_scene_logo_44, R.drawable.ic_scene_logo_45,
            R.drawable.ic_scene_logo_46, R.drawable.ic_scene_logo_47, R.drawable.ic_scene_logo_48,
            R.drawable.ic_scene_logo_49, R.drawable.ic_scene_logo_50,};

    /**
     * 通用区域图标
     */
    private static final int[] AREA_ICON_IDS = {
            R.drawable.ic_area_icon_01, R.drawable.ic_area_icon_02, R.drawable.ic_area_icon_03,
            R.drawable.ic_area_icon_04, R.drawable.ic_area_icon_05, R.drawable.ic_area_icon_06,
            R.drawable.ic_area_icon_07, R.drawable.ic_area_icon_08, R.drawable.ic_area_icon_09,
            R.drawable.ic_area_icon_10, R.drawable.ic_area_icon_11, R.drawable.ic_area_icon_12,
            R.drawable.ic_area_icon_13, R.drawable.ic_area_icon_14, R.drawable.ic_area_icon_15,
            R.drawable.ic_area_icon_16, R.drawable.ic_area_icon_17, R.drawable.ic_area_icon_18,
            R.drawable.ic_area_icon_19, R.drawable.ic_area_icon_20, R.drawable.ic_area_icon_21,
            R.drawable.ic_area_icon_22, R.drawable.ic_area_icon_23, R.drawable.ic_area_icon_24,
            R.drawable.ic_area_icon_25, R.drawable.ic_area_icon_26, R.drawable.ic_area_icon_27,
            R.drawable.ic_area_icon_28, R.drawable.ic_area_icon_29, R.drawable.ic_area_icon_30,
            R.drawable.ic_area_icon_31, R.drawable.ic_area_icon_32, R.drawable.ic_area_icon_33,
            R.drawable.ic_area_icon_34, R.drawable.ic_area_icon_35, R.drawable.ic_area_icon_36,};

    /**
     * 通用区域背景
     */
    private static final int[] AREA_BG_IDS = {
            R.drawable.ic_area_bg_01, R.drawable.ic_area_bg_02, R.drawable.ic_area_bg_03,
            R.drawable.ic_area_bg_04, R.drawable.ic_area_bg_05, R.drawable.ic_area_bg_06,
            R.drawable.ic_area_bg_07, R.drawable.ic_area_bg_08, R.drawable.ic_area_bg_09,
            R.drawable.ic_area_bg_10, R.drawable.ic_area_bg_11, R.drawable.ic_area_bg_12,
            R.drawable.ic_area_bg_13, R.drawable.ic_area_bg_14, R.drawable.ic_area_bg_15,
            R.drawable.ic_area_bg_16, R.drawable.ic_area_bg_17, R.drawable.ic_area_bg_18,
            R.drawable.ic_area_bg_19, R.drawable.ic_area_bg_20, R.drawable.ic_area_bg_21,
            R.drawable.ic_area_bg_22, R.drawable.ic_area_bg_23, R.drawable.ic_area_bg_24,
            R.drawable.ic_area_bg_25, R.drawable.ic_area_bg_26, R.drawable.ic_area_bg_27,
            R.drawable.ic_area_bg_28, R.drawable.ic_area_bg_29, R.drawable.ic_area_bg_30,
            R.drawable.ic_area_bg_31, R.drawable.ic_area_bg_32, R.drawable.ic_area_bg_33,
            R.drawable.ic_area_bg_34, R.drawable.ic_area_bg_35, R.drawable.ic_area_bg_36,};

    /**
     * 通用区域名字
     */
    private static final int[] AREA_NAME_IDS = {
            R.string.area_name_01, R.string.area_name_02, R.string.area_name_03,
            R.string.area_name_04, R.string.area_name_05, R.string.area_name_06,
            R.string.area_name_19, R.string.area_name_08, R.string.area_name_09,
            R.string.area_name_10, R.string.area_name_11, R.string.area_name_12,
            R.string.area_name_13, R.string.area_name_14, R.string.area_name_15,
            R.string.area_name_16, R.string.area_name_17, R.string.area_name_18,
            R.string.area_name_07, R.string.area_name_20, R.string.area_name_21,
            R.string.area_name_22, R.string.area_name_23, R.string.area_name_24,
            R.string.area_name_25, R.string.area_name_26, R.string.area_name_27,
            R.string.area_name_28, R.string.area_name_29, R.string.area_name_30,
            R.string.area_name_31, R.string.area_name_32, R.string.area_name_33,
            R.string.area_name_34, R.string.area_name_35, R.string.area_name_36,};

    /**
     * 根据 Tag 获取 设备图标
     *
     * @param tag  tag
     * @param name name
     * @return 设备图标
     */
    public static int getDeviceIcon(String tag, String name) {
        // The tag is first turned into an image code; only "switch_0" is resolved in this class,
        // and every other code is passed on to DeviceLogo.
        String code = DeviceTypeUtils.getInstant().getAppDeviceImageCode(tag);
        if ("switch_0".equals(code)) {
            String nameStr = name;
            // A null name is treated as empty, so the split below cannot throw a
            // NullPointerException.
            if (name == null)
                nameStr = "";
            try {
                // The index is the text after the last underscore: "Hall_Light_3" splits into
                // three parts and yields "3", while "Light" or "Light_" (split drops trailing
                // empty strings) has fewer than two parts and yields "".
                String[] strings = nameStr.split("_");
                nameStr = strings.length >= 2 ? strings[strings.length - 1] : "";
                // "3" picks entry 3. An empty or non-numeric suffix makes parseInt throw, and a
                // number outside 0..15 throws out of bounds; both end up in the catch below.
                return SWITCH_CHANGE_LOGO_IDS[Integer.parseInt(nameStr)];
            } catch (Exception e) {
                // Used for any switch name that cannot be turned into a valid table index.
                return R.drawable.ic_device_logo_switch_on;
            }
        } else {
            // The icon id is read directly from whatever DeviceLogo.get returns for this code.
            return DeviceLogo.get(code).iconResId;
        }
    }

    /**
     * 区域名字
     *
     * @param areaCode areaCode
     * @return areaName
     */
    public static int getAreaNameRes(String areaCode) {
        try {
            int index = Integer.parseInt(areaCode);
            // Codes 0 to 35 index the table directly, and values above 35 use entry 0. The table
            // swaps two names, so "6" resolves to area_name_19 and "18" to area_name_07, while for
            // example "7" gives area_name_08.
            return index <= 35 ? AREA_NAME_IDS[index] : AREA_NAME_IDS[0];
        } catch (NumberFormatException e) {
            // A null code also lands here, because Integer.parseInt(null) throws
            // NumberFormatException.
            return AREA_NAME_IDS[0];
        }
    }

    /**
     * 获取适配红外类型图标
     *
     * @param decode keyCode
     * @return IconRes
     */
    public static int getInfraredFitIcon(@NonNull String decode) {
        // Codes are two-digit strings, so "1" does not match "01" and gets the default. A null
        // code throws from the string switch, which is why the parameter is @NonNull.
        switch (decode) {
            case "01":
                return R.drawable.ic_infrared_fit_power;
            case "02":
                return R.drawable.ic_infrared_fit_volume_1;
            case "03":
                return R.drawable.ic_infrared_fit_volume_2;
            case "04":
                return R.drawable.ic_infrared_fit_play;
            case "05":
                return R.drawable.ic_infrared_fit_pause;
            case "06":
                return R.drawable.ic_infrared_fit_menu;
            case "07":
                return R.drawable.ic_infrared_fit_photo;
            default:
                // Unknown codes share the power icon with "01".
                return R.drawable.ic_infrared_fit_power;
        }
    }

    /**
     * 获取红外空调图标
     *
     * @param decode keyCode
     * @return IconRes
     */
    public static int getInfraredAirIcon(@NonNull String decode) {
        // Unlike getInfraredFitIcon, codes here have no leading zero, so "01" would fall through
        // to the default key icon.
        switch (decode) {
            case "1":
                return R.drawable.ic_infrared_air_dehun;
            case "2":
                return R.drawable.ic_infrared_air_off;
            case "3":
                return R.drawable.ic_infrared_air_on;
            case "4":
                return R.drawable.ic_infrared_air_heating;
            case "5":
                return R.drawable.ic_infrared_air_cozy;
            case "6":
                return R.drawable.ic_infrared_air_temp;
            case "7":
                return R.drawable.ic_infrared_air_cold;
            case "-1":
                // "-1" returns the same add icon as the "-1" case in getKukongForwarderIcon.
                return R.drawable.ic_device_infrared_forwarder_kukong_add;
            default:
                return R.drawable.ic_device_infrared_forwarder_kukong_key;
        }
    }

    /**
     * 获取空调伴侣图标
     *
     * @param nickname 昵称
     * @return IconRes
     */
    public static int getKukongForwarderIcon(String nickname) {
        // Nicknames "1" to "10" select the numbered icons, and "-1" selects the add icon.
        switch (nickname) {
            case "-1":
                return R.drawable.ic_device_infrared_forwarder_kukong_add;
            case "1":
                return R.drawable.ic_device_infrared_forwarder_kukong_1;
            case "2":
                return R.drawable.ic_device_infrared_forwarder_kukong_2;
            case "3":
                return R.drawable.ic_device_infrared_forwarder_kukong_3;
            case "4":
                return R.drawable.ic_device_infrared_forwarder_kukong_4;
            case "5":
                return R.drawable.ic_device_infrared_forwarder_kukong_5;
            case "6":
                return R.drawable.ic_device_infrared_forwarder_kukong_6;
            case "7":
                return R.drawable.ic_device_infrared_forwarder_kukong_7;
            case "8":
                return R.drawable.ic_device_infrared_forwarder_kukong_8;
            case "9":
                return R.drawable.ic_device_infrared_forwarder_kukong_9;
            case "10":
                return R.drawable.ic_device_infrared_forwarder_kukong_10;
            case "default_device":
                // "default_device" and any unlisted nickname, such as "11", both get the learn
                // icon.
                return R.drawable.ic_device_infrared_forwarder_kukong_learn;
            default:
                return R.drawable.ic_device_infrared_forwarder_kukong_learn;
        }
    }

    /**
     * 场景图标
     *
     * @param iconCode 场景图标类型
     * @return 场景Logo
     */
    public static int getSceneLogo(String iconCode) {
        try {
            // The parsed code is used directly as the index, so "0" to "49" select
            // ic_scene_logo_01 to ic_scene_logo_50; for example, "4" gives ic_scene_logo_05.
            return SCENE_LOGO_IDS[Integer.parseInt(iconCode)];
        } catch (NumberFormatException e) {
            // A non-numeric or null code gives the first scene logo.
            return SCENE_LOGO_IDS[0];
        }
    }

    /**
     * 获取ICON
     *
     * @param userType userType
     * @return userTypeIcon
     */
    public static int getUserTypeIcon(@NonNull String userType) {
        // "xiaobai" and "tm" share the robot icon, and any other type gets the phone icon.
        switch (userType) {
            case "xiaobai":
                return R.drawable.ic_user_type_robot;
            case "tm":
                return R.drawable.ic_user_type_robot;
            case "dingdong":
                return R.drawable.ic_user_type_music;
            case "bgmusic":
                return R.drawable.ic_user_type_music1;
            case "mz":
                return R.drawable.ic_user_type_mirror;
            default:
                return R.drawable.ic_user_type_phone;
        }
    }

    /**
     * 获取Name
     *
     * @param userType userType
     * @return userTypeName
     */
    public static int getUserTypeName(@NonNull String userType) {
        // The keys match getUserTypeIcon, so an icon and its label describe the same type;
        // unlisted types get the normal label.
        switch (userType) {
            case "xiaobai":
                return R.string.user_create_type_xb;
            case "tm":
                return R.string.user_create_type_tm;
            case "dingdong":
                return R.string.user_create_type_dd;
            case "bgmusic":
                return R.string.user_create_type_bm;
            case "mz":
                return R.string.user_create_type_mj;
            default:
                return R.string.user_create_type_normal;
        }
    }

    /**
     * 区域图标
     *
     * @param iconCode iconCode
     * @return areaIcon
     */
    public static int getAreaIcon(String iconCode) {
        try {
            int index = Integer.parseInt(iconCode);
            // This uses the same bounds rule as getAreaNameRes. The tables are zero-based while
            // drawable names start at 01, so "12" gives ic_area_icon_13.
            return index <= 35 ? AREA_ICON_IDS[index] : AREA_ICON_IDS[0];
        } catch (NumberFormatException e) {
            return AREA_ICON_IDS[0];
        }
    }

    /**
     * 区域背景
     *
     * @param context  context
     * @param iconCode iconCode
     * @return areaBg
     */
    public static int getAreaBackground(Context context, String iconCode) {
        // The style is read through a PreferenceUtils overload that takes no context. An unset
        // value reads as -1, which, like any value other than 2, selects the single shared
        // background.
        int type = PreferenceUtils.getInt("HOME_SHOW_STYLE", -1);
        boolean showIcon = type == 2;
        if (showIcon) {
            try {
                int index = Integer.parseInt(iconCode);
                // AREA_BG_IDS runs parallel to AREA_ICON_IDS, so the same code picks a matching
                // icon and background.
                return index <= 35 ? AREA_BG_IDS[index] : AREA_BG_IDS[0];
            } catch (NumberFormatException e) {
                return AREA_BG_IDS[0];
            }
        } else {
            // ic_area_bg_00 is not in AREA_BG_IDS, so this branch is the only place it is
            // returned.
            return R.drawable.ic_area_bg_00;
        }
    }

    /**
     * 获取信号强度图标
     *
     * @param rssi rssi
     * @return signalIcon
     */
    public static int getSignalIcon(int rssi) {
        if (rssi == 0) {
            // An rssi of 0 returns the strongest icon, the same result the first threshold below
            // would give.
            return R.drawable.ic_device_lock_signal_05;
        }
        // Thresholds are checked from strongest to weakest, and the first match wins: -50 and
        // above gives 05, -51 to -68 gives 04, -69 to -76 gives 03, and anything lower gives 02.
        // For example, -70 gives 03.
        if (rssi >= -50) {
            return R.drawable.ic_device_lock_signal_05;
        } else if (rssi >= -68) {
            return R.drawable.ic_device_lock_signal_04;
        } else if (rssi >= -76) {
            return R.drawable.ic_device_lock_signal_03;
        } else {
            return R.drawable.ic_device_lock_signal_02;
        }
    }

    /**
     * These 16 entries (indexes 0 to 15) are selected in getDeviceIcon by the numeric suffix of a
     * switch's name. Adding entries widens the range of suffixes that get their own icon instead
     * of the fallback.
     */
    public static final int[] SWITCH_CHANGE_LOGO_IDS = {
            R.drawable.ic_device_logo_switch_change_00, R.drawable.ic_device_logo_switch_change_01,
            R.drawable.ic_device_logo_switch_change_02, R.drawable.ic_device_logo_switch_change_03,
            R.drawable.ic_device_logo_switch_change_04, R.drawable.ic_device_logo_switch_change_05,
            R.drawable.ic_device_logo_switch_change_06, R.drawable.ic_device_logo_switch_change_07,
            R.drawable.ic_device_logo_switch_change_08, R.drawable.ic_device_logo_switch_change_09,
            R.drawable.ic_device_logo_switch_change_10, R.drawable.ic_device_logo_switch_change_11,
            R.drawable.ic_device_logo_switch_change_12, R.drawable.ic_device_logo_switch_change_13,
            R.drawable.ic_device_logo_switch_change_14, R.drawable.ic_device_logo_switch_change_15,
    };
}
