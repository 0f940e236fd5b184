// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): which way a media stream flows.
package com.cloudwebrtc.voip.mediaengine;

public enum MediaDirection {
	SendRecv, SendOnly, RecvOnly, Inactive
}
