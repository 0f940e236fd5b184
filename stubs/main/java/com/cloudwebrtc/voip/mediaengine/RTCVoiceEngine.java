// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): the voice engine's echo/gain/noise settings and the loudspeaker switch (kept, no audio here).
package com.cloudwebrtc.voip.mediaengine;

public class RTCVoiceEngine {
	private final int[] aec = new int[2], agc = new int[2], ns = new int[2];
	private boolean loudspeaker;

	public void SetAECMode(int enable, int mode) {
		aec[0] = enable;
		aec[1] = mode;
	}

	public void SetAGCMode(int enable, int mode) {
		agc[0] = enable;
		agc[1] = mode;
	}

	public void SetNSMode(int enable, int mode) {
		ns[0] = enable;
		ns[1] = mode;
	}

	public void SetLoudspeakerStatus(boolean on) {
		loudspeaker = on;
	}

	public boolean GetLoudspeakerStatus() {
		return loudspeaker;
	}
}
