// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): the kinds of media stream.
package com.cloudwebrtc.voip.mediaengine;

public enum StreamType {
	AudioStream(0), VideoStream(1);

	private final int value;

	StreamType(int value) {
		this.value = value;
	}

	public int IntgerValue() {
		return value;
	}

	public static StreamType fromInt(int value) {
		return value == 1 ? VideoStream : AudioStream;
	}
}
