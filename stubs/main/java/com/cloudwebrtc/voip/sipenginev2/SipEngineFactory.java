// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): makes the engine.
package com.cloudwebrtc.voip.sipenginev2;

import android.content.Context;

public class SipEngineFactory {
	private static final SipEngineFactory INSTANCE = new SipEngineFactory();

	public static SipEngineFactory instance() {
		return INSTANCE;
	}

	public SipEngine CreateSipEngine(Context context) {
		return new SipEngine(context);
	}
}
