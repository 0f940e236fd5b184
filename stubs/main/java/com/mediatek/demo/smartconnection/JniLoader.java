// Stand-in for the closed MediaTek smart-connection library (native Wi-Fi provisioning of cameras).
// Nothing is sent on air: the calls only keep the state of the session (readable for tests).
package com.mediatek.demo.smartconnection;

public class JniLoader {
	private static boolean loaded;

	private String key;
	private String target;
	private float oldInterval;
	private float newInterval;
	private String ssid;
	private String password;
	private String custom;
	private boolean sending;

	public static synchronized boolean LoadLib() {
		loaded = true;
		return true;
	}

	public static synchronized boolean isLoaded() {
		return loaded;
	}

	public int InitSmartConnection(String key, String target, int sendV1, int sendV4, int sendV5) {
		this.key = key;
		this.target = target;
		return 0;
	}

	public int SetSendInterval(float oldInterval, float newInterval) {
		this.oldInterval = oldInterval;
		this.newInterval = newInterval;
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom) {
		this.ssid = ssid;
		this.password = password;
		this.custom = custom;
		sending = true;
		return 0;
	}

	public int StopSmartConnection() {
		sending = false;
		return 0;
	}

	public boolean isSending() {
		return sending;
	}

	public String getSsid() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}
}
