// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): the app's holder of the video sizes and rates the engine reports.
package com.cloudwebrtc.voip.mediaengine;

public class VideoFrameInfo {
	public int rx_video_width, rx_video_height, rx_framerate, rx_bitrate;
	public int tx_framerate, tx_bitrate;
}
