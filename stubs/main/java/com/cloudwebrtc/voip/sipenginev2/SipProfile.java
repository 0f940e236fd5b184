// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): one SIP account.
package com.cloudwebrtc.voip.sipenginev2;

public class SipProfile {
	public String username, auth_name = "", displayname = "", password = "", domain = "", proxy = "";
	public boolean send_register = true, webrtc_mode, rtcp_fb;
	public int register_expire = 3600, trans_type;
	private boolean saved;

	public SipProfile(String username) {
		this.username = username;
	}

	public void Save() {
		saved = true;
	}

	public boolean isSaved() {
		return saved;
	}

	@Override
	public String toString() {
		return "SipProfile{username=" + username + ", displayname=" + displayname + ", domain=" + domain + ", proxy=" + proxy
				+ ", trans_type=" + trans_type + ", register_expire=" + register_expire + "}";
	}
}
