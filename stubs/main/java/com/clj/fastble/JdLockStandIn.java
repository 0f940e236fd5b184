// Stand-in for the JD Bluetooth door lock that FastBle's BleManager reaches in this build (no radio here).
// It is the one device a scan finds. It answers each well-formed request frame
// ("5edc" len cmd "01" seq deviceNo body sum "ae2b", hex) with reply frames of the same layout, body
// starting with status 01 (done) or 02 (refused), computed from its state: bound or not (an unbound lock is
// named HYP..., binding renames it to the name in the bind frame), joined to the network, passwords.
// Tests start from a new lock with JdLockStandIn.reset().
package com.clj.fastble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JdLockStandIn {
	public static final String SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e477";
	public static final String NOTIFY = "49535343-1e4d-4bd9-ba61-23c647249677";
	public static final String WRITE = "49535343-8841-43f4-a8d4-ecbe34729b77";
	public static final String MAC = "C0:FF:EE:00:00:01";
	public static final String SERIAL = "0a1b2c3d";
	private static final String UNBOUND_NAME = "HYP_LOCK_0001";

	private static String name = UNBOUND_NAME;
	private static boolean bound, joined;
	private static final List<String[]> passwords = new ArrayList<>(); // {mode, id, type, frozen, start, end, digits}

	private JdLockStandIn() {
	}

	public static synchronized void reset() {
		name = UNBOUND_NAME;
		bound = false;
		joined = false;
		passwords.clear();
	}

	public static synchronized BleDevice device() {
		return new BleDevice(name, MAC, -60);
	}

	public static synchronized boolean isBound() {
		return bound;
	}

	public static synchronized boolean isJoined() {
		return joined;
	}

	public static synchronized int passwordCount() {
		return passwords.size();
	}

	/** The reply frames (hex) to one request frame (hex); none for a malformed frame. */
	static synchronized List<String> answer(String frame) {
		List<String> replies = new ArrayList<>();
		String f = frame.toLowerCase();
		int n = f.length();
		if (n < 34 || !f.startsWith("5edc") || !f.endsWith("ae2b")) return replies;
		String payload = f.substring(8, n - 8);
		if (Integer.parseInt(f.substring(4, 8), 16) != (n - 12) / 2 || byteSum(payload) != Integer.parseInt(f.substring(n - 8, n - 4), 16)) {
			return replies;
		}
		String cmd = f.substring(8, 10), seq = f.substring(12, 14), dev = f.substring(14, 22), body = f.substring(22, n - 8);
		if (cmd.equals("43")) {
			if (bound) {
				replies.add(reply(cmd, seq, "00000000", "02"));
			} else {
				name = ascii(body.substring(8, 56));
				bound = true;
				replies.add(reply(cmd, seq, SERIAL, "01"));
			}
			return replies;
		}
		if (!bound || !dev.equals(SERIAL)) {
			replies.add(reply(cmd, seq, dev, cmd.equals("31") ? "00" : "02"));
			return replies;
		}
		String status = "01", data = "";
		switch (cmd) {
			case "30":
				bound = false;
				joined = false;
				name = UNBOUND_NAME;
				passwords.clear();
				break;
			case "12":
				String id = freeId();
				if (id == null) {
					status = "02";
				} else {
					passwords.add(new String[]{body.substring(0, 2), id, body.substring(2, 4), "00", body.substring(4, 12), body.substring(12, 20), body.substring(20, 32)});
					data = id;
				}
				break;
			case "14":
				status = find(body.substring(2, 4)) != null && passwords.remove(find(body.substring(2, 4))) ? "01" : "02";
				break;
			case "15":
				for (Iterator<String[]> it = passwords.iterator(); it.hasNext(); ) {
					if (it.next()[0].equals(body.substring(0, 2))) it.remove();
				}
				break;
			case "27":
				String[] password = find(body.substring(2, 4));
				if (password == null) {
					status = "02";
				} else {
					password[3] = body.startsWith("01") ? "01" : "00";
				}
				break;
			case "07":
				joined = body.startsWith("01");
				break;
			case "31":
				for (int i = 0; i < passwords.size(); i++) {
					String[] p = passwords.get(i);
					replies.add(reply(cmd, seq, dev, hexByte(passwords.size()) + hexByte(i + 1) + p[0] + p[1] + p[2] + p[3] + p[4] + p[5] + p[6]));
				}
				if (passwords.isEmpty()) replies.add(reply(cmd, seq, dev, "00"));
				return replies;
			default:
				status = "02";
				break;
		}
		replies.add(reply(cmd, seq, dev, status + data));
		return replies;
	}

	private static String[] find(String id) {
		for (String[] p : passwords) {
			if (p[1].equals(id)) return p;
		}
		return null;
	}

	private static String freeId() {
		for (int i = 1; i < 100; i++) {
			if (find(hexByte(i)) == null) return hexByte(i);
		}
		return null;
	}

	/** A reply frame; the body is padded with zero bytes to at least 20 bytes. */
	private static String reply(String cmd, String seq, String dev, String body) {
		StringBuilder padded = new StringBuilder(body);
		while (padded.length() < 40) padded.append("00");
		String payload = cmd + "01" + seq + dev + padded;
		String sum = String.format("%04x", byteSum(payload));
		return "5edc" + String.format("%04x", (payload.length() + 4) / 2) + payload + sum + "ae2b";
	}

	private static int byteSum(String hex) {
		int sum = 0;
		for (int i = 0; i + 1 < hex.length(); i += 2) sum += Integer.parseInt(hex.substring(i, i + 2), 16);
		return sum;
	}

	private static String hexByte(int value) {
		return String.format("%02x", value);
	}

	private static String ascii(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		return sb.toString();
	}
}
