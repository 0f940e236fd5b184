// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): one call, as the engine reports it (see impl.CallImpl).
package com.cloudwebrtc.voip.sipenginev2;

public interface Call {
	String GetUniqueId();

	String GetCallerId();

	int GetErrorCode();

	String GetDeviceType();

	Direction GetDirection();

	SipProfile GetProfile();

	CallState GetCallState();

	boolean GetSupportVideo();

	MediaStream GetMediaStream();

	void Accept(boolean accept_audio, boolean accept_video);

	void Reject(int status_code, String reason_phrase);

	void Hangup();

	void UpdateCall(boolean enable_video);

	void SendDtmf(DtmfMethod method, String tones, boolean play_local);
}
