// Stand-in for the closed SIP/WebRTC engine's UI helper (com.cloudwebrtc.util): camera choice.
package com.cloudwebrtc.util;

import android.hardware.Camera;

public class UIUtils {

	/** True when the device has a front camera (the better one for a video call). */
	public static boolean checkCameraAndChoiceBetter() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true;
		}
		return false;
	}
}
