// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): video stream events, delivered on the main thread.
package com.cloudwebrtc.voip.mediaengine;

public interface VideoStreamObserver {
	void OnVideoFrameSizeChanged(int video_channel, int width, int height);

	void OnIncomingRate(int video_channel, int framerate, int bitrate);

	void OnOutgoingRate(int video_channel, int framerate, int bitrate);
}
