// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): which side placed a call.
package com.cloudwebrtc.voip.sipenginev2;

public enum Direction {
	Incoming(0), Outgoing(1);

	private final int value;

	Direction(int value) {
		this.value = value;
	}

	public int IntgerValue() {
		return value;
	}

	public static Direction fromInt(int value) {
		return value == 1 ? Outgoing : Incoming;
	}
}
