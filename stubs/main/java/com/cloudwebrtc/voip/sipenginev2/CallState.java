// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): call states; the Push* states are the app's, for calls announced by push before any SIP call exists.
package com.cloudwebrtc.voip.sipenginev2;

public enum CallState {
	NewCall(0), Cancel(1), Failed(2), Rejected(3), EarlyMedia(4), Answered(5), Hangup(6), Pausing(7), Paused(8),
	Resuming(9), Resumed(10), Updating(11), Updated(12), PushInconnimg(13), PushNewCall(14), PushHangUp(15), Unknown(16);

	private final int value;

	CallState(int value) {
		this.value = value;
	}

	public int IntgerValue() {
		return value;
	}

	public static CallState fromInt(int value) {
		for (CallState state : values()) {
			if (state.value == value) return state;
		}
		return Unknown;
	}

	/** True for the states after which the call carries nothing any more. */
	public boolean isEnded() {
		return this == Cancel || this == Failed || this == Rejected || this == Hangup || this == Unknown;
	}
}
