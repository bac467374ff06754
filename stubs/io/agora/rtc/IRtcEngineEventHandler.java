// Stand-in for the RTC engine SDK's event handler: the engine calls these from its own thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
	}

	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onUserMuteVideo(int uid, boolean muted) {
	}
}
