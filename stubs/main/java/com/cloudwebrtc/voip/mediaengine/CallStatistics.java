// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): a stream's statistics (no traffic here: all zero).
package com.cloudwebrtc.voip.mediaengine;

public class CallStatistics {
	public int fraction_lost, cumulative_lost, jitter, rtt_ms;
	public long bytes_sent, packets_sent, bytes_received, packets_received;
}
