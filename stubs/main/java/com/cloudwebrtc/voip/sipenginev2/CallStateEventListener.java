// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): call events, delivered on the main thread.
package com.cloudwebrtc.voip.sipenginev2;

public interface CallStateEventListener {
	void OnCallStateChange(long call_id, int state_code);

	void OnDtmf(long call_id, String tone);

	void OnMediaStreamReady(long call_id, int stream_type);
}
