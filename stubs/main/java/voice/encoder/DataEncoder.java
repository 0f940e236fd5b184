// Stand-in for the closed sonic Wi-Fi pairing encoder (voice.encoder): packs the router MAC tail and the
// password into one frame, each part behind its length byte.
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

	public static byte[] encodeMacWiFi(byte[] mac, String password) {
		byte[] pwd = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[2 + mac.length + pwd.length];
		out[0] = (byte) mac.length;
		System.arraycopy(mac, 0, out, 1, mac.length);
		out[1 + mac.length] = (byte) pwd.length;
		System.arraycopy(pwd, 0, out, 2 + mac.length, pwd.length);
		return out;
	}
}
