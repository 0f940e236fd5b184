package com.alnonix.lmiotappv4.util;

/**
 * Check code of the bus-device command frames (bath devices, DeviceStatusCodec): a CRC-16
 * (Modbus: polynomial 0xA001 reflected, start 0xFFFF) over the bytes the hex string spells.
 * The result is upper-case hex without leading zeros; callers pad it to four digits.
 */
public class CrcUtil {

    public static String getCrc(String hex) {
        int crc = 0xFFFF;
        int length = hex.length() / 2;
        for (int i = 0; i < length; i++) {
            crc ^= Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return Integer.toHexString(crc).toUpperCase();
    }

    public static String checksum(String hex) {
        return getCrc(hex);
    }
}
