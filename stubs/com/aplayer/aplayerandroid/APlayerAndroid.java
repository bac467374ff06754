// Stand-in for the player SDK. It decodes and draws nothing, but keeps a player's clock
// (android.os.SystemClock) and reports to its listeners on the main thread. The length of a
// local WAV file comes from its header; any other source has an unknown length (0) and plays on
// until it is closed. States: 0 nothing open or play ended, 1 opening, 3 paused, 4 playing.
package com.aplayer.aplayerandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class APlayerAndroid {
	public interface OnOpenSuccessListener {
		void onOpenSuccess();
	}

	public interface OnPlayCompleteListener {
		void onPlayComplete(String playRet);
	}

	public interface OnBufferListener {
		void onBuffer(int percent);
	}

	private static final int CLOSED = 0, OPENING = 1, PAUSED = 3, PLAYING = 4;
	private static final String ASSET = "file:///android_asset/";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnOpenSuccessListener mOpenListener;
	private OnPlayCompleteListener mCompleteListener;
	private OnBufferListener mBufferListener;
	private SurfaceView mView;
	private int mState = CLOSED;
	private int mDuration;
	private int mPosition;
	private long mStartedAt;

	private final Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			mPosition = mDuration;
			mState = CLOSED;
			if (mCompleteListener != null) {
				mCompleteListener.onPlayComplete("0x0");
			}
		}
	};

	public void setOnOpenSuccessListener(OnOpenSuccessListener listener) {
		mOpenListener = listener;
	}

	public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
		mCompleteListener = listener;
	}

	public void setOnBufferListener(OnBufferListener listener) {
		mBufferListener = listener;
	}

	public void setView(SurfaceView view) {
		mView = view;
	}

	// The HTTP options (cookie, referer, headers, user agent): this stand-in fetches nothing.
	public void setConfig(int key, String value) {
	}

	public void open(String path) {
		close();
		mState = OPENING;
		final int length = readLength(path);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDuration = length;
				mPosition = clamp(mPosition);
				mState = PAUSED;
				if (mOpenListener != null) {
					mOpenListener.onOpenSuccess();
				}
				if (mBufferListener != null && length > 0) {
					mBufferListener.onBuffer(100);
				}
			}
		});
	}

	public void play() {
		if (mState == PAUSED) {
			mState = PLAYING;
			run();
		}
	}

	public void pause() {
		if (mState == PLAYING) {
			mPosition = getPosition();
			mState = PAUSED;
			mHandler.removeCallbacks(mEnd);
		}
	}

	public void setPosition(int ms) {
		mPosition = clamp(ms);
		if (mState == PLAYING) {
			run();
		}
	}

	public int getPosition() {
		if (mState != PLAYING) {
			return mPosition;
		}
		return clamp(mPosition + (int) (SystemClock.uptimeMillis() - mStartedAt));
	}

	public int getDuration() {
		return mDuration;
	}

	public int getState() {
		return mState;
	}

	public void close() {
		mHandler.removeCallbacksAndMessages(null);
		mState = CLOSED;
		mPosition = 0;
		mDuration = 0;
	}

	public void destroy() {
		close();
		mOpenListener = null;
		mCompleteListener = null;
		mBufferListener = null;
	}

	private void run() {
		mStartedAt = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mEnd);
		if (mDuration > 0) {
			mHandler.postDelayed(mEnd, mDuration - mPosition);
		}
	}

	private int clamp(int ms) {
		return Math.max(0, mDuration > 0 ? Math.min(ms, mDuration) : ms);
	}

	// The WAV header's byte rate and data size give the length in ms; 0 where it can't be read.
	private int readLength(String path) {
		try (DataInputStream in = new DataInputStream(openLocal(path))) {
			byte[] id = new byte[4];
			in.readFully(id);
			in.skipBytes(4);
			in.readFully(id);
			if (!"WAVE".equals(new String(id, "US-ASCII"))) {
				return 0;
			}
			int byteRate = 0;
			while (true) {
				in.readFully(id);
				int size = Integer.reverseBytes(in.readInt());
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("data")) {
					return byteRate > 0 ? (int) (size * 1000L / byteRate) : 0;
				}
				if (chunk.equals("fmt ")) {
					in.skipBytes(8);
					byteRate = Integer.reverseBytes(in.readInt());
					size -= 12;
				}
				in.skipBytes(size + (size & 1));
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private InputStream openLocal(String path) throws IOException {
		if (path.startsWith(ASSET)) {
			return mView.getContext().getAssets().open(path.substring(ASSET.length()));
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (!path.startsWith("/")) {
			throw new IOException("not a local file: " + path);
		}
		return new FileInputStream(path);
	}
}
