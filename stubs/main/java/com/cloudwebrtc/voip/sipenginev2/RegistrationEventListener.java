// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): registration events, delivered on the main thread.
package com.cloudwebrtc.voip.sipenginev2;

public interface RegistrationEventListener {
	void OnRegistrationProgress(SipProfile profile);

	void OnRegistrationSuccess(SipProfile profile);

	void OnRegistrationFailed(SipProfile profile, int error_code, String error_message);

	void OnRegistrationCleared(SipProfile profile);
}
