// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): a call's audio and video streams. Turning video to SendRecv on an answered call
// reports a 640x480 picture at 15 fps / 512 kbit/s to the registered observer.
package com.cloudwebrtc.voip.sipenginev2;

import com.cloudwebrtc.voip.mediaengine.CallStatistics;
import com.cloudwebrtc.voip.mediaengine.MediaDirection;
import com.cloudwebrtc.voip.mediaengine.VideoStreamObserver;
import com.cloudwebrtc.voip.sipenginev2.impl.CallImpl;

public class MediaStream {
	private final long callId;
	private final SipEngine engine;
	private final AudioStream audio = new AudioStream();
	private final VideoStream video = new VideoStream();

	public MediaStream(long callId, SipEngine engine) {
		this.callId = callId;
		this.engine = engine;
	}

	public AudioStream GetAudioStream() {
		return audio;
	}

	public VideoStream GetVideoStream() {
		return video;
	}

	public static class AudioStream {
		private boolean muted;

		public void MuteMic(boolean mute) {
			muted = mute;
		}

		public boolean IsMicMuted() {
			return muted;
		}

		public CallStatistics GetCallStatistics() {
			return new CallStatistics();
		}
	}

	public class VideoStream {
		private VideoStreamObserver observer;
		private MediaDirection direction = MediaDirection.Inactive;
		private int cameraIndex, rotation, width = 640, height = 480;

		public void RegisterVideoStreamObserver(VideoStreamObserver observer) {
			this.observer = observer;
		}

		public void SetupVideoStream(int camera_index, long capturer, long player, int frame_rotation, int capture_width, int capture_height, int min_fps, int max_fps) {
			cameraIndex = camera_index;
			rotation = frame_rotation;
			if (capture_width > 0 && capture_height > 0) {
				width = capture_width;
				height = capture_height;
			}
		}

		public void ChangeCamera(int camera_index, int frame_rotation, Object capturer) {
			cameraIndex = camera_index;
			rotation = frame_rotation;
		}

		public void ChangeCaptureRotation(int offset) {
			rotation = offset;
		}

		public MediaDirection GetMediaDirection() {
			return direction;
		}

		public void SetMediaDirection(MediaDirection direction) {
			this.direction = direction;
			final VideoStreamObserver target = observer;
			CallState state = new CallImpl(callId).GetCallState();
			if (direction != MediaDirection.SendRecv || target == null || state.isEnded() || state == CallState.NewCall || state == CallState.EarlyMedia) return;
			engine.post(new Runnable() {
				@Override
				public void run() {
					target.OnVideoFrameSizeChanged(0, 640, 480);
					target.OnIncomingRate(0, 15, 512000);
					target.OnOutgoingRate(0, 15, 512000);
				}
			});
		}

		public CallStatistics GetCallStatistics() {
			return new CallStatistics();
		}
	}
}
