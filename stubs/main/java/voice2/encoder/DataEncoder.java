// Stand-in for the closed sonic Wi-Fi pairing encoder (voice2.encoder): packs the SSID text and the password
// into one frame, each part behind its length byte.
package voice2.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

	public static byte[] encodeSSIDWiFi(String ssid, String password) {
		return voice.encoder.DataEncoder.encodeMacWiFi(ssid.getBytes(StandardCharsets.UTF_8), password);
	}
}
