// Replacement for FastBle's HexUtil (com.clj.fastble.utils): converts bytes to lower-case hex text and back.
package com.clj.fastble.utils;

public class HexUtil {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String formatHexString(byte[] data) {
		return formatHexString(data, false);
	}

	public static String formatHexString(byte[] data, boolean addSpace) {
		if (data == null || data.length < 1) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
			if (addSpace) sb.append(' ');
		}
		return sb.toString().trim();
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.isEmpty()) return null;
		hex = hex.trim().toLowerCase();
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return out;
	}
}
