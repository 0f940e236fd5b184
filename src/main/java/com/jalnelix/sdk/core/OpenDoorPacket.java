package com.jalnelix.sdk.core;

/**
 * The open-door message a phone advertises over Bluetooth LE (OpenDoorBluetoothService). 20
 * bytes, big-endian:
 * <pre>
 *  0..1   0x0C 0x0C (OpenDoorBluetoothService.manufacturerPrefix)
 *  2..3   nation code, e.g. 86
 *  4..11  mobile number as BCD digits, two a byte, padded with 0xF (16 digits at most)
 *  12..15 the community (dep) id of the room
 *  16..19 the time, seconds since 1970, so a door can refuse an old message
 * </pre>
 * Bytes 2..19 go into the advertisement's manufacturer data.
 */
public class OpenDoorPacket {

    public static final int LENGTH = 20;

    private final String phone;

    private final int nationCode;

    private final int depId;

    private final long timeSeconds;

    public OpenDoorPacket(String phone, String nationCode, int depId) {
        this.phone = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        this.nationCode = parseNationCode(nationCode);
        this.depId = depId;
        this.timeSeconds = System.currentTimeMillis() / 1000;
    }

    private static int parseNationCode(String nationCode) {
        if (nationCode == null) {
            return 86;
        }
        String digits = nationCode.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 86 : Integer.parseInt(digits);
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[LENGTH];
        bytes[0] = OpenDoorBluetoothService.manufacturerPrefix[0];
        bytes[1] = OpenDoorBluetoothService.manufacturerPrefix[1];
        bytes[2] = (byte) (nationCode >> 8);
        bytes[3] = (byte) nationCode;
        for (int i = 0; i < 16; i++) {
            int digit = i < phone.length() ? phone.charAt(i) - '0' : 0x0F;
            int index = 4 + i / 2;
            if (i % 2 == 0) {
                bytes[index] = (byte) (digit << 4);
            } else {
                bytes[index] = (byte) (bytes[index] | digit);
            }
        }
        putInt(bytes, 12, depId);
        putInt(bytes, 16, (int) timeSeconds);
        return bytes;
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
    }
}
