// Stand-in for the old closed WebRTC video classes (org.webrtc.videoengine): the camera capturer's preview
// surface (kept; no camera is opened here).
package org.webrtc.videoengine;

import android.view.SurfaceView;

public class VideoCaptureAndroid {
	private static SurfaceView localPreview;

	public static synchronized void setLocalPreview(SurfaceView preview) {
		localPreview = preview;
	}

	public static synchronized SurfaceView getLocalPreview() {
		return localPreview;
	}
}
