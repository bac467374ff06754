// Stand-in for the RTC engine SDK (the real one is native and not served in this API). It sends
// no media: it keeps who is in which channel among the engines of this process and reports, from
// a thread of its own, what a real engine would: join success, the first local frame once local
// video is set up in a joined channel, the other's first remote frame when one joins and user
// offline when one leaves.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
	private static final int USER_OFFLINE_QUIT = 0;
	private static final List<RtcEngine> ENGINES = new ArrayList<>();
	private final ExecutorService mThread = Executors.newSingleThreadExecutor();
	private final IRtcEngineEventHandler mHandler;
	private VideoCanvas mLocal;
	private String mChannel;
	private int mUid;
	private long mJoinedAt;

	private RtcEngine(IRtcEngineEventHandler handler) {
		mHandler = handler;
	}

	/**
	 * Each call makes a new engine here, whereas the SDK keeps only one engine per app.
	 */
	public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
		RtcEngine engine = new RtcEngine(handler);
		ENGINES.add(engine);
		return engine;
	}

	// Frees the engines of this process that are in no channel.
	public static synchronized void destroy() {
		// The SDK's destroy frees its engine even during a call, but here an engine that is still
		// in a channel is kept.
		for (RtcEngine engine : new ArrayList<>(ENGINES)) {
			if (engine.mChannel == null) {
				engine.mThread.shutdown();
				ENGINES.remove(engine);
			}
		}
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	public void enableVideo() {
	}

	public void setVideoProfile(int profile, boolean swapWidthAndHeight) {
	}

	public void setSpeakerphoneVolume(int volume) {
	}

	public void startPreview() {
	}

	public void switchCamera() {
	}

	public void muteLocalAudioStream(boolean muted) {
	}

	public void muteLocalVideoStream(boolean muted) {
	}

	public void setupRemoteVideo(VideoCanvas canvas) {
	}

	public synchronized void setupLocalVideo(VideoCanvas canvas) {
		mLocal = canvas;
		if (mChannel != null) {
			firstLocalFrame();
		}
	}

	/**
	 * A uid of 0 stays 0 here, whereas the SDK assigns a uid and reports that one; the SDK's
	 * joinChannel also returns an error code.
	 */
	public void joinChannel(String channelKey, String channelName, String optionalInfo, int uid) {
		synchronized (RtcEngine.class) {
			mChannel = channelName;
			mUid = uid;
			mJoinedAt = SystemClock.uptimeMillis();
			final String channel = channelName;
			post(() -> mHandler.onJoinChannelSuccess(channel, uid, elapsed()));
			if (mLocal != null) {
				firstLocalFrame();
			}
			for (RtcEngine other : ENGINES) {
				if (other != this && channelName.equals(other.mChannel)) {
					other.meet(this);
					meet(other);
				}
			}
		}
	}

	public void leaveChannel() {
		synchronized (RtcEngine.class) {
			if (mChannel == null) {
				return;
			}
			for (RtcEngine other : ENGINES) {
				if (other != this && mChannel.equals(other.mChannel)) {
					final int uid = mUid;
					other.post(() -> other.mHandler.onUserOffline(uid, USER_OFFLINE_QUIT));
				}
			}
			mChannel = null;
		}
	}

	private void meet(RtcEngine other) {
		final int uid = other.mUid;
		final VideoCanvas canvas = other.mLocal;
		post(() -> {
			mHandler.onUserJoined(uid, elapsed());
			if (canvas != null) {
				mHandler.onFirstRemoteVideoDecoded(uid, canvas.view.getWidth(), canvas.view.getHeight(), elapsed());
			}
		});
	}

	private void firstLocalFrame() {
		final SurfaceView view = mLocal.view;
		post(() -> mHandler.onFirstLocalVideoFrame(view.getWidth(), view.getHeight(), elapsed()));
	}

	private int elapsed() {
		return (int) (SystemClock.uptimeMillis() - mJoinedAt);
	}

	private void post(Runnable event) {
		if (!mThread.isShutdown()) {
			mThread.execute(event);
		}
	}
}
