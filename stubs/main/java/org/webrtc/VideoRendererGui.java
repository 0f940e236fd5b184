// Stand-in for the old closed WebRTC video classes (org.webrtc): renders into a GLSurfaceView; here it only
// keeps the view and the layout of each renderer.
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
	public enum ScalingType {SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED}

	private static GLSurfaceView view;

	/** A renderer's place in the view, in percent, and how it scales. */
	public static class Renderer implements VideoRenderer.Callbacks {
		public final int x, y, width, height;
		public final ScalingType scalingType;
		public final boolean mirror;

		Renderer(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.scalingType = scalingType;
			this.mirror = mirror;
		}
	}

	public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
		view = surface;
		if (eglContextReadyCallback != null) eglContextReadyCallback.run();
	}

	public static synchronized GLSurfaceView getView() {
		return view;
	}

	public static VideoRenderer.Callbacks create(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
		return new Renderer(x, y, width, height, scalingType, mirror);
	}
}
