// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): the engine settings (kept, not used: nothing is sent).
package com.cloudwebrtc.voip.sipenginev2;

public class Config {
	public int udp_port, tcp_port, tls_port;
	public boolean log_on, use_turn_for_callee;
	public int log_level, rtp_packet_timeout_ms = 30000, rtp_port_start = 10000, rtp_port_end = 20000;
	public String user_agent = "", stun_server = "", turn_server = "", turn_username = "", turn_password = "";
	public int stun_server_port, turn_server_port;
	public String audio_codecs = "", video_codecs = "";
	private boolean saved;

	public void Save() {
		saved = true;
	}

	public boolean isSaved() {
		return saved;
	}

	@Override
	public String toString() {
		return "Config{user_agent=" + user_agent + ", log_on=" + log_on + ", log_level=" + log_level + ", stun=" + stun_server + ":" + stun_server_port
				+ ", turn=" + turn_server + ":" + turn_server_port + ", rtp=" + rtp_port_start + "-" + rtp_port_end + ", audio=" + audio_codecs + ", video=" + video_codecs + "}";
	}
}
