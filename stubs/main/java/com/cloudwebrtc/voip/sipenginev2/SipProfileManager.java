// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): the accounts the engine knows, by user name.
package com.cloudwebrtc.voip.sipenginev2;

import java.util.LinkedHashMap;
import java.util.Map;

public class SipProfileManager {
	private final Map<String, SipProfile> profiles = new LinkedHashMap<>();

	public synchronized SipProfile selectSipProfile(String username) {
		return profiles.get(username);
	}

	public synchronized SipProfile createSipProfile(String username) {
		SipProfile profile = new SipProfile(username);
		profiles.put(username, profile);
		return profile;
	}
}
