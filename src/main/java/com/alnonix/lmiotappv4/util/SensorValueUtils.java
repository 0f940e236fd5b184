package com.alnonix.lmiotappv4.util;

import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;

import java.util.Locale;

/**
 * Reads sensor reports. A sensor's state is the zone status, a hex bit field: bit 0 and bit 1 are
 * the alarm inputs, bit 2 the tamper switch, bit 3 a low battery. Temperature and humidity come
 * as hex hundredths (record type "0402" temperature, "0405" humidity). The texts are the ones
 * the screens test for: an alarm contains "报警", the tamper alarm "防拆报警", a low battery
 * "低电量".
 */
public class SensorValueUtils {

    /** Hex hundredths (signed 16 bit) to a value with one decimal; "" when not a number. */
    public static String parseTemperature(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        try {
            int raw = Integer.parseInt(hex.trim(), 16);
            if (raw > 0x7FFF && raw <= 0xFFFF) {
                raw -= 0x10000;
            }
            return String.format(Locale.US, "%.1f", raw / 100f);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A hex number; -1 when there is none. */
    public static int parseHexInt(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return -1;
        }
        try {
            return Integer.parseInt(hex.trim(), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @param deviceKey  the device type key (type + subtype, as DeviceTypeUtils keys it)
     * @param recordType the record's type ("0402" temperature, "0405" humidity, else a zone status)
     * @param status     the reported value
     */
    public static String getSensorText(String deviceKey, String recordType, String status) {
        if (TextUtils.equals(recordType, "0402")) {
            return "温度: " + parseTemperature(status) + "℃";
        }
        if (TextUtils.equals(recordType, "0405")) {
            return "湿度: " + parseTemperature(status) + "%";
        }
        int value = parseHexInt(status);
        if (value < 0) {
            return "";
        }
        String name = sensorName(deviceKey);
        if ((value & 0x0004) != 0) {
            return name + "防拆报警";
        }
        if ((value & 0x0003) != 0) {
            return name + "报警";
        }
        if ((value & 0x0008) != 0) {
            return name + "低电量";
        }
        return name + "正常";
    }

    private static String sensorName(String deviceKey) {
        if (TextUtils.isEmpty(deviceKey)) {
            return "";
        }
        String subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceKey);
        if (TextUtils.equals(subtype, "sos")) return "紧急按钮";
        if (TextUtils.equals(subtype, "smoke")) return "烟雾";
        if (TextUtils.equals(subtype, "CO")) return "一氧化碳";
        if (TextUtils.equals(subtype, "combustibleGas")) return "燃气";
        if (TextUtils.equals(subtype, "waterlogging")) return "水浸";
        if (TextUtils.equals(subtype, "door")) return "门磁";
        if (TextUtils.equals(subtype, "infrared")) return "人体红外";
        return "";
    }
}
