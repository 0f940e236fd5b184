// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): how DTMF tones are sent.
package com.cloudwebrtc.voip.sipenginev2;

public enum DtmfMethod {
	RFC2833, INFO, INBAND
}
