/*
 * Embeds a native video player in the host web page: jsmethod_play inflates a player layout, opens
 * the URL in an APlayerAndroid instance and inserts the view into the current window, either at a
 * rectangle or at full screen size. The player, its views, the layout rectangle and the registered
 * event contexts are static fields, so all module instances share one player, and the other
 * jsmethod_ calls answer status false until play has set mPlayer and mVideoView. The player's
 * open, buffer and completion callbacks drive the overlay through statusChange. Taps and drags on
 * the touch area go through PlayerGestureListener to show or hide controls, pause or resume, seek,
 * or change volume and brightness. A main-looper Handler refreshes progress every second, fades
 * the controls out, applies deferred gesture seeks and hides the center boxes, and onClean
 * releases the wake lock and clears the shared state.
 */
package com.dorrobex.aplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aplayer.aplayerandroid.APlayerAndroid;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module implements the player's buffer, completion and open-success listener interfaces
 * itself, so the one object registered on each new player in jsmethod_play receives all three
 * callbacks.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility", "DefaultLocale", "Wakelock" })
public class APlayerModule extends UZModule implements View.OnTouchListener, APlayerAndroid.OnBufferListener, APlayerAndroid.OnPlayCompleteListener, APlayerAndroid.OnOpenSuccessListener {
	// 播放相关
	private static APlayerAndroid mPlayer = null;
	// 接口数据
	private static String mFixedOn;
	// Read from the "fixed" option (default true) and "fixedOn" on each play, and passed with the
	// rectangle whenever the view is inserted in windowed mode.
	private static boolean mFixed;
	// Windowed rectangle used for every non-full-screen insert. A missing rect or key falls back
	// to 0 for x and y, and to the screen size converted by pixToDip for w and h. It is reused
	// each time the player leaves landscape.
	private static int mX, mY, mW, mH;
	// Kept so doPauseResume can reopen the same source after the player reaches state 0.
	private static String mVideoPath;
	// Set only by jsmethod_init and applied as the replay box background on each play, so init
	// must run before play for it to show.
	private static String mBackgroundPath;
	// Logo location from jsmethod_init. The logo bar becomes visible only after a bitmap has been
	// loaded from it.
	private static String logoimage;
	// When true, the exit button shows with the controls in any orientation; when false, it shows
	// only in landscape.
	private static boolean isBackBtn = false;
	// When false, showBottomControl keeps the top toolbar GONE and skips every top-bar rule.
	private static boolean isTopView = true;
	// Consulted only when fullBtnPlan is 1; it decides whether the full screen button appears with
	// the controls.
	private static boolean isFullBtn = true;
	// From the "defaultBtn" option. When false, show() does nothing, the replay box never appears
	// and the touch area ignores every gesture.
	private static boolean isHavingBtn = true;
	// Plan 1 hides the download, collection, qingxidu and xuanji views. Any other value shows them
	// with the controls in landscape and hides the full screen button there, while in portrait
	// only the full screen button shows.
	private static int fullBtnPlan = 1;
	// Set by play's "enableFull" option. The view then starts in landscape at screen size, and
	// leaving landscape closes the player, removes the view and fires the playEnd event instead of
	// returning to the rectangle.
	private static boolean enableFull = false;
	// The only per-instance state: whether the controls are currently shown. show and hide keep it
	// in step, and single taps toggle on it.
	private boolean isShowing = false;
	// view
	private static View mVideoView;
	private static View mRoot;
	// bottom
	private static RelativeLayout videoBottomBox;
	private static RelativeLayout videoToolbar;

	private static ImageView videoExit;
	private static TextView videoFilename;
	private static ImageView videoDownload;
	private static ImageView videoCollection;
	
	private static SeekBar seekBar;
	private static TextView videoEndTime;
	private static ImageView videoPlay;
	private static ImageView videoFullscreen;
	
	private static TextView videoQingxidu;
	private static TextView videoXuanji;
	// center
	private static LinearLayout videoReplay;
	private static ImageView videoReplayIcon;
	private static ProgressBar videoLoading;
	private static SurfaceView surfaceView;
	// other
	private static ImageView videoVolumeIcon;
	private static LinearLayout videoBrightnessBox;
	private static LinearLayout videoVolumeBox;
	private static TextView videoVolume, videoBrightness;
	private static RelativeLayout videoLogoImageBar;
	private static ImageView videoLogoImage;
	private static LinearLayout videoFastForwardBox;
	private static TextView videoFastForward, videoFastForwardTarget, videoFastForwardAll;
	// model
	private static boolean isDragging;
	// Screen width in pixels at play time. A vertical drag that starts right of its middle changes
	// brightness; a drag that starts left of it changes volume.
	private static int screenWidthPixels;
	// Media length in whole seconds, set in onOpenSuccess. The seek bar listener turns a progress
	// percentage into seconds with it.
	private static int duration;
	// The brightness, volume and newPosition fields hold per-gesture values, where -1 means
	// nothing has been captured. endGesture resets them so that the next drag reads fresh values.
	private static float brightness = -1;
	private static int volume = -1;
	// Target second of a horizontal drag, waiting to be applied on finger up by
	// MESSAGE_SEEK_NEW_POSITION; -1 means no seek is pending.
	private static int newPosition = -1;
	// Result of checkLive for the current URL. It disables the seek bar, gesture seeking, the
	// start position and the replay box.
	private static boolean isLive = false;
	private static AudioManager audioManager;
	// Highest STREAM_MUSIC index. The volume slider and setVolume map percentages onto
	// 0..mMaxVolume with it.
	private static int mMaxVolume;
	// Milliseconds before MESSAGE_FADE_OUT hides the controls after show().
	private static int defaultTimeout = 10000;
	// Message codes, all handled by the handler field on the main looper.
	private static final int MESSAGE_SHOW_PROGRESS = 1;
	private static final int MESSAGE_FADE_OUT = 2;
	private static final int MESSAGE_SEEK_NEW_POSITION = 3;
	private static final int MESSAGE_HIDE_CENTER_BOX = 4;
	// When true, the seek bar seeks on every drag step and mutes music while the finger is down.
	// When false, the seek is applied once on release.
	private static boolean instantSeeking = false;
	// Static lock shared across module instances; see keepScreenOn.
	private static PowerManager.WakeLock wakeLock;
	// When true and in landscape, the status bar height is added to the toolbar height. It is
	// forced false below Lollipop both here and in init.
	private static boolean isImmerse = true;

	// Setting the window format must happen on the UI thread, so it is posted there. Each
	// constructed module acquires the wake lock once, and onClean releases it once.
	public APlayerModule(UZWebView webView) {
		super(webView);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
			}
		});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			isImmerse = false;
		}
		keepScreenOn(mContext, true);

	}

	// Keeps one context per event name, and a later registration replaces the earlier one. Names
	// outside the eight handled here are ignored. Each stored context later receives a status true
	// object when its event occurs.
	public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		if (name.equals("playEnd")) {
			if (moduleEndPlayContext != null) {
				moduleEndPlayContext = null;
			}
			moduleEndPlayContext = moduleContext;
		} else if (name.equals("qingxidu")) {
			if (moduleQingxiduContext != null) {
				moduleQingxiduContext = null;
			}
			moduleQingxiduContext = moduleContext;
		} else if (name.equals("xuanji")) {
			if (moduleXuanjiContext != null) {
				moduleXuanjiContext = null;
			}
			moduleXuanjiContext = moduleContext;
		} else if (name.equals("download")) {
			if (moduleDownloadContext != null) {
				moduleDownloadContext = null;
			}
			moduleDownloadContext = moduleContext;
		} else if (name.equals("collection")) {
			if (moduleCollectionContext != null) {
				moduleCollectionContext = null;
			}
			moduleCollectionContext = moduleContext;
		} else if (name.equals("pause")) {
			if (modulePausePlayContext != null) {
				modulePausePlayContext = null;
			}
			modulePausePlayContext = moduleContext;
		} else if (name.equals("play")) {
			if (modulePlayPlayContext != null) {
				modulePlayPlayContext = null;
			}
			modulePlayPlayContext = moduleContext;
		} else if (name.equals("backBtn")) {
			if (moduleBackBtnContext != null) {
				moduleBackBtnContext = null;
			}
			moduleBackBtnContext = moduleContext;
		}
	}

	@UzJavascriptMethod
	public void jsmethod_init(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		fullBtnPlan = moduleContext.optInt("fullBtnPlan", 1);
		isImmerse = moduleContext.optBoolean("isImmerse", true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			isImmerse = false;
		}
		String logo = moduleContext.optString("logo");
		if (!TextUtils.isEmpty(logo)) {
			if (!logo.startsWith("http://")) {
				logoimage = makeRealPath(logo);
			} else {
				logoimage = logo;
			}
		}
		String background = moduleContext.optString("background");
		if (!TextUtils.isEmpty(background)) {
			if (!background.startsWith("http://")) {
				mBackgroundPath = makeRealPath(background);
			} else {
				mBackgroundPath = background;
			}
		}
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}

	public void jsmethod_play(final UZModuleContext moduleContext) {
		String videoPath = moduleContext.optString("url");
		String videoTitle = moduleContext.optString("title");
		int mProcess;
		// An empty URL is rejected through error() before any existing player is touched, so a bad
		// call leaves the current playback running.
		if (TextUtils.isEmpty(videoPath)) {
			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			try {
				ret.put("status", false);
				err.put("msg", "播放地址不能为空");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(ret, err, false);
			return;
		} else {
			if (videoPath.startsWith("widget://")) {
				videoPath = makeRealPath(videoPath);
				if (!UZUtility.assetFileExists(videoPath)) {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					try {
						ret.put("status", false);
						err.put("msg", "播放文件不存在");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.error(ret, err, false);
					return;
				}
			} else if (videoPath.startsWith("fs://")) {
				videoPath = makeRealPath(videoPath);
				if (!fileIsExists(videoPath)) {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					try {
						ret.put("status", false);
						err.put("msg", "播放文件不存在");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.error(ret, err, false);
					return;
				}
			}
			// Closes any earlier player and removes its view first, so a second play call replaces
			// the first rather than stacking views.
			if (mPlayer != null) {
				mPlayer.close();
				mPlayer = null;
			}
			if (mVideoView != null) {
				removeViewFromCurWindow(mVideoView);
				mVideoView = null;
			}
			enableFull = moduleContext.optBoolean("enableFull", false);
			isHavingBtn = moduleContext.optBoolean("defaultBtn", true);
			isTopView = moduleContext.optBoolean("isTopView", true);
			isFullBtn = moduleContext.optBoolean("isFullBtn", true);
			isBackBtn = moduleContext.optBoolean("isBackBtn", false);
			mProcess = moduleContext.optInt("process", 0);

			// Each rect key falls back on its own. For example, {"x":10} gives x 10, y 0 and a
			// full-screen width and height in dip.
			JSONObject rectObj = moduleContext.optJSONObject("rect");
			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int windowWidth = metric.widthPixels;
			if (rectObj != null) {
				if (!rectObj.isNull("x")) {
					mX = rectObj.optInt("x");
				} else {
					mX = 0;
				}
				if (!rectObj.isNull("y")) {
					mY = rectObj.optInt("y");
				} else {
					mY = 0;
				}
				if (!rectObj.isNull("w")) {
					mW = rectObj.optInt("w");
				} else {
					mW = UZCoreUtil.pixToDip(windowWidth);
				}
				if (!rectObj.isNull("h")) {
					mH = rectObj.optInt("h");
				} else {
					mH = UZCoreUtil.pixToDip(metric.heightPixels);
				}
			} else {
				mX = 0;
				mY = 0;
				mW = UZCoreUtil.pixToDip(windowWidth);
				mH = UZCoreUtil.pixToDip(metric.heightPixels);
			}
			// Without a title, the resolved path is shown in the toolbar.
			if (TextUtils.isEmpty(videoTitle)) {
				videoTitle = videoPath;
			}
			mVideoPath = videoPath;
			mFixedOn = moduleContext.optString("fixedOn");
			mFixed = moduleContext.optBoolean("fixed", true);
			// 控件
			int activity_player = UZResourcesIDFinder.getResLayoutID("mo_aplayer_play_video");
			mVideoView = View.inflate(mContext, activity_player, null);
			surfaceView = (SurfaceView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_view"));
			audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Listeners are attached before open so that the open-success callback, which starts
			// playback and wires up the gestures, reaches this module.
			mPlayer = new APlayerAndroid();
			mPlayer.setOnOpenSuccessListener(this);
			mPlayer.setOnPlayCompleteListener(this);
			mPlayer.setOnBufferListener(this);
			mPlayer.setView(surfaceView);
			mPlayer.open(mVideoPath);
			isLive = checkLive(videoPath);
			// The saved start position is applied only for positive values on non-live sources. It
			// is passed straight to setPosition, in the same unit the player uses.
			if (mProcess > 0 && !isLive) {
				mPlayer.setPosition(mProcess);
			}
			String httpCookie = moduleContext.optString("httpCookie");
			String httpReferer = moduleContext.optString("httpReferer");
			String httpCustomHeaders = moduleContext.optString("httpCustomHeaders");
			String httpUserAgent = moduleContext.optString("httpUserAgent");
			// Each HTTP option is passed to the player under its own fixed config id, and only
			// when non-empty.
			if (!TextUtils.isEmpty(httpCookie)) {
				mPlayer.setConfig(1105, httpCookie);
			}
			if (!TextUtils.isEmpty(httpReferer)) {
				mPlayer.setConfig(1106, httpReferer);
			}
			if (!TextUtils.isEmpty(httpCustomHeaders)) {
				mPlayer.setConfig(1107, httpCustomHeaders);
			}
			if (!TextUtils.isEmpty(httpUserAgent)) {
				mPlayer.setConfig(1108, httpUserAgent);
			}
			// These static view fields stay null until the first play and are nulled again by
			// onClean. Every control method reads them.
			videoToolbar = (RelativeLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_toolbar"));
			videoExit = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_exit"));
			videoFilename = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_filename"));
			videoDownload = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_download"));
			videoCollection = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_collection"));
			
			seekBar = (SeekBar) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_seekBar"));
			seekBar.setOnSeekBarChangeListener(mSeekListener);
			videoBottomBox = (RelativeLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_bottom_box"));
			videoPlay = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_play"));
			videoFullscreen = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_fullscreen"));
			videoReplayIcon = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_replay_icon"));
			videoEndTime = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_endTime"));
			videoReplay = (LinearLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_replay"));
			// Alpha 80 out of 255 on the replay box background.
			videoReplay.getBackground().setAlpha(80);
			videoLoading = (ProgressBar) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_loading"));
			videoVolumeIcon = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_volume_icon"));
			videoBrightnessBox = (LinearLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_brightness_box"));
			videoVolumeBox = (LinearLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_volume_box"));
			videoVolume = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_volume"));
			videoBrightness = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_brightness"));
			videoFastForwardBox = (LinearLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_fastForward_box"));
			videoFastForward = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_fastForward"));
			videoFastForwardTarget = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_fastForward_target"));
			videoFastForwardAll = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_fastForward_all"));
			videoQingxidu = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_qingxidu"));
			videoXuanji = (TextView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_xuanji"));
			videoLogoImageBar = (RelativeLayout) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_logoimagebar"));
			videoLogoImage = (ImageView) mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_logoimage"));
			mRoot = mVideoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_touch_area"));
			videoPlay.setOnClickListener(onClickListener);
			videoFullscreen.setOnClickListener(onClickListener);
			videoExit.setOnClickListener(onClickListener);
			videoReplayIcon.setOnClickListener(onClickListener);
			// The download, collection, qingxidu and xuanji buttons each send a status true object
			// to the matching registered context, and do nothing if none is registered.
			videoDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleDownloadContext != null) {
						moduleDownloadContext.success(ret, false);
					}
				}
			});
			videoCollection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleCollectionContext != null) {
						moduleCollectionContext.success(ret, false);
					}
				}
			});
			videoQingxidu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleQingxiduContext != null) {
						moduleQingxiduContext.success(ret, false);
					}
				}
			});
			videoXuanji.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleXuanjiContext != null) {
						moduleXuanjiContext.success(ret, false);
					}
				}
			});
			videoFilename.setText(videoTitle);
			// Three background cases: an asset URL and other local paths decode on this thread,
			// while an http URL is downloaded on a new thread and the drawable is posted back to
			// the UI thread. A failed download is silently ignored.
			if (!TextUtils.isEmpty(mBackgroundPath)) {
				if (mBackgroundPath.startsWith("file:///android_asset/")) {
					Bitmap bitMap = UZUtility.getLocalImage(mBackgroundPath);
					if (bitMap != null) {
						Drawable drawable = new BitmapDrawable(bitMap);
						videoReplay.setBackground(drawable);
					}
				} else if (mBackgroundPath.startsWith("http://")) {
					new Thread(new Runnable() {

						public void run() {
							try {
								// GetDeviceInfo.getImage returns the image bytes. A null result or
								// a decode failure lands in the empty catch.
								byte[] data = GetDeviceInfo.getImage(mBackgroundPath);
								Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
								Drawable drawable = new BitmapDrawable(bitMap);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										videoReplay.setBackground(drawable);
									}
								});
							} catch (Exception e) {

							}
						}
					}).start();
				} else {
					Bitmap bitMap = UZUtility.getLocalImage(mBackgroundPath);
					if (bitMap != null) {
						Drawable drawable = new BitmapDrawable(bitMap);
						videoReplay.setBackground(drawable);
					}
				}
			}
			// The logo follows the same three cases as the background. The bar is only made
			// visible after a bitmap was actually set.
			if (!TextUtils.isEmpty(logoimage)) {
				if (logoimage.startsWith("file:///android_asset/")) {
					Bitmap bitMap = UZUtility.getLocalImage(logoimage);
					if (bitMap != null) {
						videoLogoImage.setImageBitmap(bitMap);
						videoLogoImageBar.setVisibility(View.VISIBLE);
					}
				} else if (logoimage.startsWith("http://")) {
					new Thread(new Runnable() {

						public void run() {
							try {
								byte[] data = GetDeviceInfo.getImage(logoimage);
								Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										videoLogoImage.setImageBitmap(bitMap);
										videoLogoImageBar.setVisibility(View.VISIBLE);
									}
								});
							} catch (Exception e) {

							}
						}
					}).start();
				} else {
					Bitmap bitMap = UZUtility.getLocalImage(logoimage);
					if (bitMap != null) {
						videoLogoImage.setImageBitmap(bitMap);
						videoLogoImageBar.setVisibility(View.VISIBLE);
					}
				}
			}
			// Captured once per play; a later rotation does not refresh it.
			screenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
			// Full-screen mode requests landscape and inserts the view at screen size without
			// fixedOn or fixed. Otherwise the view is inserted at the rectangle computed above.
			if (enableFull) {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// 创建全屏显示的布局对象
				int w = GetDeviceInfo.getScreenWidth(mContext);
				int h = GetDeviceInfo.getScreenHeight(mContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
				lp.leftMargin = 0;
				lp.topMargin = 0;
				insertViewToCurWindow(mVideoView, lp);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
				lp.leftMargin = mX;
				lp.topMargin = mY;
				insertViewToCurWindow(mVideoView, lp, mFixedOn, mFixed);
			}
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}

	}

	// Not-ready and state-3 cases answer status false through success(), not error(). Any other
	// state is paused, and statusChange then updates the overlay.
	@UzJavascriptMethod
	public void jsmethod_pause(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// State 3 is reported back without calling pause again.
			if (mPlayer.getState() == 3) {
				try {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					ret.put("status", false);
					err.put("msg", "已暂停");
					moduleContext.success(ret, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					mPlayer.pause();
					moduleContext.success(ret, true);
					statusChange();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Mirror of jsmethod_pause: state 4 answers status false, and any other state calls play and
	// then statusChange.
	@UzJavascriptMethod
	public void jsmethod_start(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mPlayer.getState() == 4) {
				try {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					ret.put("status", false);
					err.put("msg", "正在播放");
					moduleContext.success(ret, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject ret = new JSONObject();
					mPlayer.play();
					ret.put("status", true);
					moduleContext.success(ret, true);
					statusChange();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Out-of-range targets fall back to 0 rather than to the end. For example, with a duration of
	// 120000 and a process of 150000, the player seeks to 0. The value is compared with and passed
	// in the player's own duration unit.
	@UzJavascriptMethod
	public void jsmethod_seekTo(final UZModuleContext moduleContext) {
		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject ret = new JSONObject();
			int process = moduleContext.optInt("process", 0);
			try {
				if (process > mPlayer.getDuration()) {
					process = 0;
				}
				if (process <= 0) {
					process = 0;
				}
				mPlayer.setPosition(process);
				ret.put("status", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	// Returns the player's raw getDuration value, not the seconds value kept in the duration
	// field.
	@UzJavascriptMethod
	public void jsmethod_getDuration(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject ret = new JSONObject();
			try {
				int duration = mPlayer.getDuration();
				ret.put("status", true);
				ret.put("duration", duration);
			} catch (Exception e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	// Returns the player's raw getPosition value. An exception is swallowed, leaving ret without
	// status.
	@UzJavascriptMethod
	public void jsmethod_getCurrentPosition(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject ret = new JSONObject();
			try {
				int currentPosition = mPlayer.getPosition();
				ret.put("status", true);
				ret.put("currentPosition", currentPosition);
			} catch (Exception e) {

			}
			moduleContext.success(ret, true);
		}
	}

	// Only exact LANDSCAPE counts as already full screen, so reverse landscape takes the switch
	// path. The controls are hidden before the view is removed and reinserted at screen size.
	@UzJavascriptMethod
	public void jsmethod_full(final UZModuleContext moduleContext) {
		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				try {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					ret.put("status", false);
					err.put("msg", "已经是全屏");
					moduleContext.success(ret, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hide(false);
				removeViewFromCurWindow(mVideoView);
				int w = GetDeviceInfo.getScreenWidth(mContext);
				int h = GetDeviceInfo.getScreenHeight(mContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
				lp.leftMargin = 0;
				lp.topMargin = 0;
				insertViewToCurWindow(mVideoView, lp);
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(ret, true);
			}
		}
	}

	// Pending handler messages are dropped before close so no progress tick or deferred seek
	// reaches the closed player.
	@UzJavascriptMethod
	public void jsmethod_stop(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			handler.removeCallbacksAndMessages(null);
			mPlayer.close();
			removeViewFromCurWindow(mVideoView);
			mPlayer = null;
			mVideoView = null;
			enableFull = false;
			statusChange();
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	// Works without a player. Only SCREEN_ORIENTATION_LANDSCAPE gives true, so reverse landscape
	// reports false.
	@UzJavascriptMethod
	public void jsmethod_isFullScreen(final UZModuleContext moduleContext) {

		JSONObject ret = new JSONObject();

		try {
			if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				ret.put("status", true);
			} else {
				ret.put("status", false);
			}
		} catch (Exception e) {

		}
		moduleContext.success(ret, true);

	}

	// Only exact PORTRAIT counts as already unfull. In enableFull mode, leaving landscape closes
	// the player and fires playEnd; otherwise the view is moved back to the rectangle.
	@UzJavascriptMethod
	public void jsmethod_unfull(final UZModuleContext moduleContext) {
		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				try {
					JSONObject ret = new JSONObject();
					JSONObject err = new JSONObject();
					ret.put("status", false);
					err.put("msg", "已经是竖屏");
					moduleContext.success(ret, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				hide(false);
				if (enableFull) {
					mPlayer.close();
					removeViewFromCurWindow(mVideoView);
					mVideoView = null;
					enableFull = false;
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleEndPlayContext != null) {
						moduleEndPlayContext.success(ret, false);
					}
				} else {
					removeViewFromCurWindow(mVideoView);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
					lp.leftMargin = mX;
					lp.topMargin = mY;
					insertViewToCurWindow(mVideoView, lp, mFixedOn, mFixed);
				}
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				moduleContext.success(ret, true);
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_setVolume(final UZModuleContext moduleContext) {

		if (mVideoView == null || mPlayer == null) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "请先调用播放接口");
				moduleContext.success(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject ret = new JSONObject();
			// The input is clamped to 0..100 before scaling. For example, 50 with mMaxVolume 15
			// gives 750 / 100 = 7 after integer division.
			int volume = moduleContext.optInt("volume", 0);
			if (volume > 100) {
				volume = 100;
			}
			if (volume <= 0) {
				volume = 0;
			}
			try {
				// volume is a percentage of the maximum stream volume
				int index = volume * mMaxVolume / 100;
				if (index > mMaxVolume) {
					index = mMaxVolume;
				} else if (index < 0) {
					index = 0;
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				ret.put("status", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	// Resource ids are looked up by name at click time, so the buttons are told apart by comparing
	// ids in an if chain. The full screen and exit buttons share the landscape-to-portrait path;
	// in portrait, exit fires backBtn instead.
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int app_video_fullscreen = UZResourcesIDFinder.getResIdID("app_video_fullscreen");
			int app_video_play = UZResourcesIDFinder.getResIdID("app_video_play");
			int app_video_exit = UZResourcesIDFinder.getResIdID("app_video_exit");
			int app_video_replay_icon = UZResourcesIDFinder.getResIdID("app_video_replay_icon");
			// In landscape, this returns to portrait: enableFull playback is closed and playEnd
			// fires, otherwise the view goes back to the rectangle. In any other orientation, it
			// requests landscape and reinserts the view at screen size.
			if (v.getId() == app_video_fullscreen) {
				hide(false);
				if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (enableFull) {
						mPlayer.close();
						removeViewFromCurWindow(mVideoView);
						mVideoView = null;
						enableFull = false;
						JSONObject ret = new JSONObject();
						try {
							ret.put("status", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (moduleEndPlayContext != null) {
							moduleEndPlayContext.success(ret, false);
						}
					} else {
						removeViewFromCurWindow(mVideoView);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
						lp.leftMargin = mX;
						lp.topMargin = mY;
						insertViewToCurWindow(mVideoView, lp, mFixedOn, mFixed);
					}
				} else {
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					removeViewFromCurWindow(mVideoView);
					int w = GetDeviceInfo.getScreenWidth(mContext);
					int h = GetDeviceInfo.getScreenHeight(mContext);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
					lp.leftMargin = 0;
					lp.topMargin = 0;
					insertViewToCurWindow(mVideoView, lp);
				}
				updateFullScreenButton();
			} else if (v.getId() == app_video_play) {
				doPauseResume();
				show(defaultTimeout);
			} else if (v.getId() == app_video_exit) {
				hide(false);
				if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (enableFull) {
						mPlayer.close();
						removeViewFromCurWindow(mVideoView);
						mVideoView = null;
						enableFull = false;
						JSONObject ret = new JSONObject();
						try {
							ret.put("status", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (moduleEndPlayContext != null) {
							moduleEndPlayContext.success(ret, false);
						}
					} else {
						removeViewFromCurWindow(mVideoView);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
						lp.leftMargin = mX;
						lp.topMargin = mY;
						insertViewToCurWindow(mVideoView, lp, mFixedOn, mFixed);
					}
				} else {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moduleBackBtnContext != null) {
						moduleBackBtnContext.success(ret, false);
					}
				}
				updateFullScreenButton();
			} else if (v.getId() == app_video_replay_icon) {
				doPauseResume();
			}
		}
	};

	// statusChange runs first, against the state before the toggle. State 0 reopens mVideoPath,
	// plays and reinserts the view sized for the current orientation. State 3 plays, state 4
	// pauses and any other state plays, each firing the play or pause event. The icon is refreshed
	// last.
	private void doPauseResume() {
		statusChange();
		if (mPlayer.getState() == 0) {
			videoReplay.setVisibility(View.GONE);
			mPlayer.open(mVideoPath);
			mPlayer.play();
			removeViewFromCurWindow(mVideoView);
			if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				int w = GetDeviceInfo.getScreenWidth(mContext);
				int h = GetDeviceInfo.getScreenHeight(mContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
				lp.leftMargin = 0;
				lp.topMargin = 0;
				insertViewToCurWindow(mVideoView, lp);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
				lp.leftMargin = mX;
				lp.topMargin = mY;
				insertViewToCurWindow(mVideoView, lp, mFixedOn, mFixed);
			}
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (modulePlayPlayContext != null) {
				modulePlayPlayContext.success(ret, false);
			}
		} else {
			if (mPlayer.getState() == 3) {
				mPlayer.play();
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (modulePlayPlayContext != null) {
					modulePlayPlayContext.success(ret, false);
				}
			} else if (mPlayer.getState() == 4) {
				mPlayer.pause();
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (modulePausePlayContext != null) {
					modulePausePlayContext.success(ret, false);
				}
			} else {
				mPlayer.play();
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (modulePlayPlayContext != null) {
					modulePlayPlayContext.success(ret, false);
				}
			}
		}
		updatePausePlay();
	}

	private void updateFullScreenButton() {
		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			videoFullscreen.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_aplayer_nemediacontroller_scale02"));
		} else {
			videoFullscreen.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_aplayer_nemediacontroller_scale01"));
		}
	}

	// Does nothing without a player. States 0 (non-live only), 7, 1 and 4 clear the overlay. State
	// 0 also shows the replay box when isHavingBtn is set, and state 1 shows the loading spinner.
	// Any other state leaves the views as they are.
	private void statusChange() {
		if (mPlayer != null) {
			if (!isLive
					&& mPlayer.getState() == 0) {
				hideAll();
				if (isHavingBtn) {
					videoReplay.setVisibility(View.VISIBLE);
				}
			} else if (mPlayer.getState() == 7) {
				hideAll();
			} else if (mPlayer.getState() == 1) {
				hideAll();
				videoLoading.setVisibility(View.VISIBLE);
			} else if (mPlayer.getState() == 4) {
				hideAll();
			}
		}
	}

	// The full screen button is made INVISIBLE first. showBottomControl then reapplies its rule
	// only if the bottom box was still showing.
	private void hideAll() {
		videoReplay.setVisibility(View.GONE);
		videoLoading.setVisibility(View.GONE);
		videoFullscreen.setVisibility(View.INVISIBLE);
		showBottomControl(false);
	}

	// force lets gestures hide the controls even when isShowing is false. Progress ticks stop at
	// once, while the view changes are posted to the UI thread.
	public void hide(boolean force) {
		if (force || isShowing) {
			handler.removeMessages(MESSAGE_SHOW_PROGRESS);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showBottomControl(false);
				}
			});

			isShowing = false;
		}
	}

	// Does nothing without default buttons. Each call restarts the progress ticks and cancels any
	// pending fade-out. A timeout of 0 keeps the controls up until hide is called, and the seek
	// bar drag passes 3600000, one hour.
	public void show(int timeout) {
		if (isHavingBtn) {
			if (!isShowing) {
				showBottomControl(true);
				isShowing = true;
			}
			updatePausePlay();
			handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
			handler.removeMessages(MESSAGE_FADE_OUT);
			if (timeout != 0) {
				handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), timeout);
			}
		}
	}

	// Sets the toolbar height to 35 dip plus the status bar height (immersive landscape only),
	// then applies each control's visibility rule from isTopView, isBackBtn, fullBtnPlan,
	// isFullBtn, orientation and the rectangle width.
	private void showBottomControl(boolean show) {
		// The body runs only when visibility actually changes: hiding an already GONE bottom bar or
		// showing an already VISIBLE one is skipped. This stops the animations from replaying.
		if ((videoBottomBox.getVisibility() != View.GONE || show) && (videoBottomBox.getVisibility() != View.VISIBLE || !show)) {
			int statusBarHeight = 0;// 状态栏高度
			if (isImmerse && getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight += mContext.getResources().getDimensionPixelSize(resourceId);
				}
				Log.e("APlayerModule", "状态栏-方法1:" + statusBarHeight);
			}

			// The cast requires the toolbar's parent in the inflated layout to be a LinearLayout.
			LinearLayout.LayoutParams toolbarParams = (LinearLayout.LayoutParams) videoToolbar.getLayoutParams();
			toolbarParams.height = UZUtility.dipToPix(35) + statusBarHeight;
			videoToolbar.setLayoutParams(toolbarParams);
			if (isTopView) {
				if (show) {
					Animation mTopInAnimation = AnimationUtils.loadAnimation(mContext,
							UZResourcesIDFinder.getResAnimID("mo_aplayer_btns_top_from_in"));
					videoToolbar.startAnimation(mTopInAnimation);
					videoToolbar.setVisibility(View.VISIBLE);
				} else {
					Animation mTopOutAnimation = AnimationUtils.loadAnimation(mContext,
							UZResourcesIDFinder.getResAnimID("mo_aplayer_btns_top_from_out"));
					videoToolbar.startAnimation(mTopOutAnimation);
					videoToolbar.setVisibility(View.GONE);
				}
				if (isBackBtn) {
					videoExit.setVisibility(show ? View.VISIBLE : View.GONE);
				} else {
					if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						videoExit.setVisibility(show ? View.VISIBLE : View.GONE);
					} else {
						videoExit.setVisibility(View.GONE);
					}
				}

				videoFilename.setVisibility(show ? View.VISIBLE : View.GONE);
				if (fullBtnPlan == 1) {
					videoDownload.setVisibility(View.GONE);
					videoCollection.setVisibility(View.GONE);
				} else {
					if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						videoDownload.setVisibility(show ? View.VISIBLE : View.GONE);
						videoCollection.setVisibility(show ? View.VISIBLE : View.GONE);
					} else {
						videoDownload.setVisibility(View.GONE);
						videoCollection.setVisibility(View.GONE);
					}
				}
			} else {
				videoToolbar.setVisibility(View.GONE);
			}
			if (show) {
				Animation mBottomInAnimation = AnimationUtils.loadAnimation(mContext,
						UZResourcesIDFinder.getResAnimID("mo_aplayer_btns_bottom_from_in"));
				videoBottomBox.startAnimation(mBottomInAnimation);
				videoBottomBox.setVisibility(View.VISIBLE);
			} else {
				Animation mBottomOutAnimation = AnimationUtils.loadAnimation(mContext,
						UZResourcesIDFinder.getResAnimID("mo_aplayer_btns_bottom_from_out"));
				videoBottomBox.startAnimation(mBottomOutAnimation);
				videoBottomBox.setVisibility(View.GONE);
			}
			videoPlay.setVisibility(show ? View.VISIBLE : View.GONE);
			// In portrait, the time text is dropped when the rectangle is narrower than half the
			// screen in dip. For example, with a 360 dip screen, mW 170 is under 180, so the text
			// stays hidden.
			if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				DisplayMetrics metric = new DisplayMetrics();
				mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
				int windowWidth = metric.widthPixels;
				if (mW < UZCoreUtil.pixToDip(windowWidth) / 2) {
					videoEndTime.setVisibility(View.GONE);
				} else {
					videoEndTime.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			} else {
				videoEndTime.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
			if (fullBtnPlan == 1) {
				videoQingxidu.setVisibility(View.GONE);
				videoXuanji.setVisibility(View.GONE);
				if (isFullBtn) {
					videoFullscreen.setVisibility(show ? View.VISIBLE : View.GONE);
				} else {
					videoFullscreen.setVisibility(View.GONE);
				}
			} else {
				if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					videoQingxidu.setVisibility(show ? View.VISIBLE : View.GONE);
					videoXuanji.setVisibility(show ? View.VISIBLE : View.GONE);
					videoFullscreen.setVisibility(View.GONE);
				} else {
					videoQingxidu.setVisibility(View.GONE);
					videoXuanji.setVisibility(View.GONE);
					videoFullscreen.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}

			// Live sources keep the seek bar visible but disabled.
			if (isLive) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
			}
		}
	}

	// Progress is read as a percentage of duration. For example, with duration 300 s and progress
	// 40, newPosition is 120 s, the text reads 02:00/05:00, and the player gets 120000.
	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Updates made by setProgress are not from the user and must not trigger a seek.
			if (!fromuser) {
				return;
			}
			int newPosition = (int) (duration * progress * 1.0 / 100);
			String time = generateTime(newPosition);
			if (instantSeeking) {
				mPlayer.setPosition(newPosition * 1000);
			}
			videoEndTime.setText(time + "/" + generateTime(duration));
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// The one-hour show keeps the controls up during the drag, and removing the tick stops
			// setProgress from moving the thumb under the finger.
			isDragging = true;
			show(3600000);
			handler.removeMessages(MESSAGE_SHOW_PROGRESS);
			if (instantSeeking) {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Without instant seeking, the position is applied once here from the final progress.
			if (!instantSeeking) {
				int newPosition = (int) (duration * bar.getProgress() * 1.0 / 100);
				mPlayer.setPosition(newPosition * 1000);
			}
			show(defaultTimeout);
			handler.removeMessages(MESSAGE_SHOW_PROGRESS);
			// Unmutes music in both modes, matching the mute applied at drag start under instant
			// seeking.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			isDragging = false;
			// isDragging is cleared before progress ticks restart one second later, so setProgress
			// runs again.
			handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
		}
	};

	// The start index is captured once per gesture, and percent is the whole drag so far as a
	// fraction of the touch-area height, positive upward. For example, with max 15, a start of 6
	// and a 20% upward drag: 3 + 6 = 9, shown as 60%.
	private void onVolumeSlide(float percent) {
		if (volume == -1) {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume < 0) {
				volume = 0;
			}
		}
		// Forced, so the controls disappear even if isShowing is already false.
		hide(true);
		Log.d("volume>>>>>>>>", volume + "");
		int index = (int) (percent * mMaxVolume) + volume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		// 变更声音
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

		// 变更进度条
		int i = (int) (index * 1.0 / mMaxVolume * 100);
		String s = i + "%";
		// At 0% the text is empty and the muted icon is used.
		if (i == 0) {
			s = "";
		}
		// 显示
		videoVolumeIcon.setImageResource(i == 0 ? UZResourcesIDFinder.getResDrawableID("mo_aplayer_volume_off_white_36dp") : UZResourcesIDFinder.getResDrawableID("mo_aplayer_volume_up_white_36dp"));
		videoBrightnessBox.setVisibility(View.GONE);
		videoVolumeBox.setVisibility(View.VISIBLE);
		videoVolume.setText(s);

		videoVolume.setVisibility(View.VISIBLE);
		// Stops any in or out animation still running on the bars so they do not redraw over the
		// slider box.
		videoToolbar.clearAnimation();
		videoToolbar.invalidate();
		videoBottomBox.clearAnimation();
		videoBottomBox.invalidate();
	}

	// A negative window brightness means the system setting is in use, so it and 0 both start from
	// 0.5. The result is clamped to 0.01..1. For example, a start of 0.5 and a 30% upward drag
	// give 0.8, shown as 80%.
	private void onBrightnessSlide(float percent) {
		if (brightness < 0) {
			brightness = mContext.getWindow().getAttributes().screenBrightness;
			if (brightness <= 0.00f) {
				brightness = 0.50f;
			} else if (brightness < 0.01f) {
				brightness = 0.01f;
			}
		}
		videoBrightnessBox.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams lpa = mContext.getWindow().getAttributes();
		lpa.screenBrightness = brightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		videoBrightness.setText(((int) (lpa.screenBrightness * 100)) + "%");
		mContext.getWindow().setAttributes(lpa);
		videoToolbar.clearAnimation();
		videoToolbar.invalidate();
		videoBottomBox.clearAnimation();
		videoBottomBox.invalidate();
	}

	// Works in seconds. The bar is set to a percentage, and the time text is updated even when
	// duration is 0. For example, 45000 / 180000 ms gives 45 / 180 s and progress 25. While
	// dragging, it returns 0 and touches nothing.
	private int setProgress() {
		if (isDragging) {
			return 0;
		}
		int position = mPlayer.getPosition() / 1000;
		int duration = mPlayer.getDuration() / 1000;
		if (seekBar != null && duration > 0) {
			seekBar.setProgress(position * 100 / duration);
		}

		videoEndTime.setText(generateTime(position) + "/" + generateTime(duration));

		return position;
	}

	public static void keepScreenOn(Context context, boolean on) {
		// The lock is shared by the modules and counts its holders: each one built takes it once,
		// and each one cleaned gives it back once.
		if (on) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
			}
			wakeLock.acquire();
		} else if (wakeLock != null) {
			wakeLock.release();
			// The shared lock is dropped only once no holder remains, so the next
			// keepScreenOn(true) creates a new one.
			if (!wakeLock.isHeld()) {
				wakeLock = null;
			}
		}
	}

	// Seconds to text, for example 125 gives 02:05 and 3725 gives 01:02:05. Hours are shown only
	// when non-zero.
	private String generateTime(int time) {
		int seconds = time % 60;
		int minutes = (time / 60) % 60;
		int hours = time / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	// A new instance is built for each opened source in onOpenSuccess. Its fields fix the
	// gesture's axis and side on the first scroll event after each down.
	public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean firstTouch;
		private boolean toSeek;
		private boolean brightnessControl;

		/**
		 * In state 0, firstTouch is not reset, so any scroll is ignored until playback exists.
		 * Both paths return the superclass result.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			if (mPlayer.getState() == 0) {
				return super.onDown(e);
			} else {
				firstTouch = true;
			}
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles pause and resume unless the player is in state 0.
			if (mPlayer.getState() != 0) {
				doPauseResume();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mPlayer.getState() == 0) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			// Deltas are measured from the gesture's first event, not from the last step, so each
			// slider gets the whole drag added to its captured start value.
			float mOldX = e1.getX(), mOldY = e1.getY();
			float deltaY = mOldY - e2.getY();
			float deltaX = mOldX - e2.getX();
			if (firstTouch) {
				// Axis and side are decided once per gesture. Equal horizontal and vertical
				// distances count as a seek, and a start point right of the middle selects
				// brightness.
				toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
				brightnessControl = mOldX > screenWidthPixels * 0.5f;
				firstTouch = false;
			}
			if (toSeek) {
				if (!isLive) {
					// Negated so that a rightward drag gives a positive fraction of the touch-area
					// width, which means seeking forward.
					onProgressSlide(-deltaX / mRoot.getWidth());
				}
			} else {
				float percent = deltaY / mRoot.getHeight();
				if (brightnessControl) {
					onBrightnessSlide(percent);
				} else {
					onVolumeSlide(percent);
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// In any state other than 0, a single tap toggles the controls, and showing them
			// restarts the fade-out timer.
			if (mPlayer.getState() != 0) {
				if (isShowing) {
					hide(false);
				} else {
					show(defaultTimeout);
				}
			}
			return true;
		}
	}

	// Works in seconds. The reach is capped at 200 s or the time remaining, whichever is smaller,
	// and scaled by the drag fraction. For example, at position 100 of 1000, a half-width right
	// drag gives +100 with a target of 200. Near the end, at 990 of 1000, the reach is only 10.
	// This only updates the preview; the seek waits for endGesture.
	private void onProgressSlide(float percent) {
		int position = mPlayer.getPosition() / 1000;
		int duration = mPlayer.getDuration() / 1000;
		int deltaMax = Math.min(200, duration - position);
		int delta = (int) (deltaMax * percent);
		newPosition = delta + position;
		if (newPosition > duration) {
			newPosition = duration;
		} else if (newPosition <= 0) {
			newPosition = 0;
			// Clamping at the start rewrites delta so the preview shows the real step back, for
			// example -30 from second 30.
			delta = -position;
		}
		if (delta != 0) {
			String text = delta > 0 ? ("+" + delta) : "" + delta;
			videoFastForwardBox.setVisibility(View.VISIBLE);
			videoFastForward.setText(text + "s");
			videoFastForwardTarget.setText(generateTime(newPosition) + "/");
			videoFastForwardAll.setText(generateTime(duration));
		}
	}

	// Bound to the main looper, so every message runs on the UI thread no matter which thread
	// posted it.
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FADE_OUT:
				hide(false);
				break;

			case MESSAGE_SHOW_PROGRESS:
				setProgress();
				// The tick reschedules itself every second only while the controls show and no
				// drag is running. Otherwise it runs once and stops.
				if (!isDragging && isShowing) {
					msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000);
					updatePausePlay();
				}
				break;
			case MESSAGE_SEEK_NEW_POSITION:
				if (!isLive && newPosition >= 0) {
					// newPosition is in seconds, so it is multiplied by 1000 for the player and
					// then cleared so it is not applied twice.
					mPlayer.setPosition(newPosition * 1000);
					newPosition = -1;
				}
				break;
			case MESSAGE_HIDE_CENTER_BOX:
				videoVolumeBox.setVisibility(View.GONE);
				videoBrightnessBox.setVisibility(View.GONE);
				videoFastForwardBox.setVisibility(View.GONE);
				break;
			}
		}
	};

	// Only state 4 gets the pause icon; every other state gets the play icon.
	private void updatePausePlay() {
		if (mPlayer.getState() == 4) {
			videoPlay.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_aplayer_nemediacontroller_pause"));
		} else {
			videoPlay.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_aplayer_nemediacontroller_play"));
		}
	}

	// Runs on finger up when the gesture detector did not consume the event. The per-gesture
	// starting values are cleared, any pending seek is sent at once, and the center boxes are
	// hidden after 500 ms.
	private void endGesture() {
		volume = -1;
		brightness = -1f;
		if (newPosition >= 0) {
			handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
			handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
		}
		handler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
		handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
	}

	// Infers the natural orientation from the rotation and the current width and height, then maps
	// the rotation to one of four constants. For example, ROTATION_90 with 2340 x 1080 falls in
	// the first branch and gives LANDSCAPE.
	private int getScreenOrientation() {
		int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}

	// Releases the wake lock taken in the constructor, stops handler work, destroys the player and
	// nulls the shared views and event contexts. Settings from init and play, such as logo,
	// background, rectangle and fullBtnPlan, are kept.
	@Override
	protected void onClean() {
		super.onClean();
		keepScreenOn(mContext, false);
		handler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			mPlayer.destroy();
		}
		if (mVideoView != null) {
			removeViewFromCurWindow(mVideoView);
		}
		mVideoView = null;
		mPlayer = null;
		enableFull = false;
		isShowing = false;
		brightness = -1;
		volume = -1;
		newPosition = -1;
		isLive = false;
		audioManager = null;
		seekBar = null;
		mRoot = null;
		mVideoView = null;
		// bottom
		videoBottomBox = null;
		videoToolbar = null;
		videoExit = null;
		videoFilename = null;
		videoDownload = null;
		videoCollection = null;
		videoEndTime = null;
		videoPlay = null;
		videoFullscreen = null;
		// center

		videoReplay = null;
		videoReplayIcon = null;
		videoLoading = null;
		// other
		videoVolumeIcon = null;
		videoBrightnessBox = null;
		videoVolumeBox = null;
		videoVolume = null;
		videoBrightness = null;
		videoLogoImageBar = null;
		videoLogoImage = null;
		videoFastForwardBox = null;
		videoFastForward = null;
		videoFastForwardTarget = null;
		videoFastForwardAll = null;
		videoQingxidu = null;
		videoXuanji = null;
		mFixedOn = null;
		moduleEndPlayContext = null;
		modulePlayPlayContext = null;
		modulePausePlayContext = null;
		moduleBackBtnContext = null;
		moduleDownloadContext = null;
		moduleCollectionContext = null;
		moduleQingxiduContext = null;
		moduleXuanjiContext = null;
	}

	// One stored context per event name, filled by jsmethod_addEventListener and cleared by
	// onClean. The views and callbacks call success on these contexts.
	private static UZModuleContext moduleEndPlayContext;
	private static UZModuleContext modulePlayPlayContext;
	private static UZModuleContext modulePausePlayContext;
	private static UZModuleContext moduleBackBtnContext;
	private static UZModuleContext moduleDownloadContext;
	private static UZModuleContext moduleCollectionContext;
	private static UZModuleContext moduleQingxiduContext;
	private static UZModuleContext moduleXuanjiContext;

	// Any exception while checking counts as a missing file.
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean checkLive(String mVideoPath) {
		if (!TextUtils.isEmpty(mVideoPath)) {
			if (mVideoPath.startsWith("rtmp://")) {
				return true;
			} else if (!mVideoPath.endsWith(".m3u8") && mVideoPath.startsWith("rtsp://")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onOpenSuccess() {
		// Stored in seconds for the seek bar math.
		duration = mPlayer.getDuration() / 1000;
		// A new detector and touch listener are installed on each successful open. When
		// isHavingBtn is false, the listener returns false and no gesture or endGesture runs.
		GestureDetector gestureDetector = new GestureDetector(mContext, new PlayerGestureListener());
		mRoot.setClickable(true);
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				if (isHavingBtn) {
					if (gestureDetector.onTouchEvent(motionEvent))
						ret = true;
					else
						switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							endGesture();
							break;
						default:
							break;
						}
				}
				return ret;
			}
		});
		// Playback starts here, after the gesture wiring, and statusChange then clears the loading
		// overlay.
		mPlayer.play();
		statusChange();
	}

	@Override
	public void onPlayComplete(String playRet) {
		statusChange();
		// Both "0x0" and "0x1" fire the playEnd event. Any other result only refreshes the overlay
		// through the statusChange call above.
		if ("0x0".equals(playRet)) {
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (moduleEndPlayContext != null) {
				moduleEndPlayContext.success(ret, false);
			}
		} else if ("0x1".equals(playRet)) {
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (moduleEndPlayContext != null) {
				moduleEndPlayContext.success(ret, false);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onBuffer(int percent) {
		// Buffer percentage is shown as the bar's secondary progress, and the spinner stays up
		// until it reaches 100.
		seekBar.setSecondaryProgress(percent);
		if (percent < 100) {
			videoLoading.setVisibility(View.VISIBLE);
		} else {
			videoLoading.setVisibility(View.GONE);
		}
	}
}
