// Stand-in for the RTC engine SDK's video canvas: the view that shows one user's video.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {
	public static final int RENDER_MODE_HIDDEN = 1;
	/**
	 * The SDK's canvas also keeps renderMode and uid as public fields, but this one keeps only
	 * view.
	 */
	public final SurfaceView view;

	// The uid and render mode matter to a renderer; this stand-in draws nothing.
	public VideoCanvas(SurfaceView view, int renderMode, int uid) {
		this.view = view;
	}
}
