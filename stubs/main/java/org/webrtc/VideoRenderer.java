// Stand-in for the old closed WebRTC video classes (org.webrtc) the intercom uses: a renderer handle.
package org.webrtc;

public class VideoRenderer {
	private static long nextHandle = 1;

	/** What draws the frames (see VideoRendererGui.create). */
	public interface Callbacks {
	}

	public final long nativeVideoRenderer;
	private Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
		synchronized (VideoRenderer.class) {
			nativeVideoRenderer = nextHandle++;
		}
	}

	public void dispose() {
		callbacks = null;
	}

	public boolean isDisposed() {
		return callbacks == null;
	}
}
