/*
 * Exercises APlayerModule the way the app engine would. Each test gets a fresh Activity whose
 * window holds a UZWebView, calls jsmethod_ methods by name with JSON arguments, and reads the
 * reply that the callback stored. After every call or click, the orientation the module requested
 * is applied and the main looper runs, so layout and posted work are done before the assertions.
 * Media are silent WAV temp files, and the looper's fake clock is advanced to make them play.
 * Listener callbacks append event names to events, so assertions check both which events fired and
 * in what order.
 */
package com.dorrobex.aplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class APlayerModuleTest {
	private Activity activity;
	private RelativeLayout window;
	private APlayerModule module;
	private JSONObject ret, err;
	/**
	 * Filled by the listeners registered in setup, in firing order; tests compare it against the
	 * exact expected sequence.
	 */
	private final List<String> events = new ArrayList<>();
	private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void engineOpensWindow() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new RelativeLayout(activity);
		UZWebView webView = new UZWebView(activity);
		// The web view is child 0 of the window, so a player the module inserts is child 1, and a
		// window with one child has no player.
		window.addView(webView);
		activity.setContentView(window);
		module = new APlayerModule(webView);
		for (String name : new String[] { "playEnd", "pause", "play", "backBtn", "download", "collection", "qingxidu", "xuanji" }) {
			// Each listener ignores its payload and records only its name.
			module.jsmethod_addEventListener(new UZModuleContext(json("{name: " + name + "}"), (r, e, d) -> events.add(name)));
		}
	}

	@After
	public void engineClosesWindow() {
		module.onClean();
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	// Calls as the engine does, then lets the device turn as asked and the main thread run.
	private JSONObject call(String method, String args) throws Exception {
		// Cleared first, so a call that never answers returns null rather than the previous call's
		// reply.
		ret = err = null;
		UZModuleContext context = new UZModuleContext(json(args), (r, e, d) -> { ret = r; err = e; });
		// Looked up by reflection, so method must match a jsmethod_ suffix exactly or getMethod
		// throws NoSuchMethodException.
		APlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		settle();
		return ret;
	}

	private void settle() {
		int asked = activity.getRequestedOrientation();
		// Only these two requests change the configuration; any other requested value leaves the
		// qualifiers as they were.
		if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers(asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
		}
		// idle runs what is due now without moving the fake clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A silent 8-bit mono WAV of the given length at 100 samples a second.
	private static String wav(int seconds) throws Exception {
		File file = File.createTempFile("media", ".wav");
		file.deleteOnExit();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.writeBytes("RIFF");
			// RandomAccessFile writes integers big-endian, so reverseBytes makes them
			// little-endian as WAV needs; the RIFF size is 36 header bytes plus the data, 30036
			// for 300 seconds.
			out.writeInt(Integer.reverseBytes(36 + seconds * 100));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeInt(Integer.reverseBytes(0x00010001));
			out.writeInt(Integer.reverseBytes(100));
			out.writeInt(Integer.reverseBytes(100));
			out.writeInt(Integer.reverseBytes(0x00080001));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(seconds * 100));
			// Setting the length instead of writing samples sizes the data chunk at one byte per
			// sample, 100 per second, which is what gives the player its duration.
			out.setLength(44 + seconds * 100);
		}
		return file.getPath();
	}

	private JSONObject play(String extra) throws Exception {
		// Every clip here is 300 seconds long, so durations and positions below are out of 300000
		// ms.
		return call("play", "{url: '" + wav(300) + "'" + extra + "}");
	}

	private void advance(int seconds) {
		// idleFor advances the main looper's fake clock and runs everything that falls due, which
		// is how playback time passes in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int position() throws Exception {
		return call("getCurrentPosition", "{}").getInt("currentPosition");
	}

	private View view(String name) {
		return window.findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	private boolean shown(String name) {
		return view(name).getVisibility() == View.VISIBLE;
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private void click(String name) {
		view(name).performClick();
		settle();
	}

	private RelativeLayout.LayoutParams playerPlace() {
		// Reads the player's layout params, where play's rect ends up as margins and size.
		return (RelativeLayout.LayoutParams) window.getChildAt(1).getLayoutParams();
	}

	private void touch(int action, float x, float y, long downTime) {
		view("app_video_touch_area").dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	// Presses at (x0, y0) and moves to (x1, y1) without lifting; gives the press's time.
	private long drag(float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x0, y0, down);
		// Four moves 10 ms apart reach the end point in equal steps; from x 10 to 10 + w/2 each
		// step adds w/8.
		for (int i = 1; i <= 4; i++) {
			SystemClock.sleep(10);
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, down);
		}
		return down;
	}

	private void lift(float x, float y, long down) {
		touch(MotionEvent.ACTION_UP, x, y, down);
		settle();
	}

	// Taps the given number of times, 100 ms apart.
	private void tap(float x, float y, int times) {
		for (int i = 0; i < times; i++) {
			// The 100 ms gap keeps these taps within one double tap; tests sleep a second between
			// separate taps so they are not joined.
			SystemClock.sleep(i == 0 ? 0 : 100);
			long down = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, x, y, down);
			touch(MotionEvent.ACTION_UP, x, y, down);
		}
		settle();
	}

	private void tap(float x, float y) {
		tap(x, y, 1);
	}

	@Test
	public void playInsertsPlayerAtRectAndStartsOnceOpened() throws Exception {
		assertTrue(call("init", "{fullBtnPlan: 1, logo: 'src/main/res/drawable/mo_aplayer_back.png'}").getBoolean("status"));
		// process is the starting position in milliseconds.
		assertTrue(play(", title: 'clip', rect: {x: 10, y: 20, w: 160, h: 90}, process: 5000").getBoolean("status"));
		assertTrue(shown("app_video_logoimagebar"));
		assertEquals(10, playerPlace().leftMargin);
		assertEquals(20, playerPlace().topMargin);
		assertEquals(160, playerPlace().width);
		assertEquals("clip", text("app_video_filename"));
		assertFalse(shown("app_video_loading"));
		// start answers false while the clip is already playing; starting at 5000 and running two
		// seconds gives 7000.
		assertFalse(call("start", "{}").getBoolean("status"));
		advance(2);
		assertEquals(7000, position());
		assertEquals(300000, call("getDuration", "{}").getInt("duration"));
	}

	@Test
	public void httpLogoAndBackgroundShowAndLeaveTheControlsLaidOut() throws Exception {
		MockWebServer server = new MockWebServer();
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/mo_aplayer_back.png"));
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().setBody(new Buffer().write(png));
			}
		});
		server.start();
		try {
			// MockWebServer serves the same PNG for every path, so the logo and the background
			// both load from it.
			call("init", "{logo: '" + server.url("/logo.png") + "', background: '" + server.url("/background.png") + "'}");
			play(", rect: {w: 300, h: 170}");
			// The download takes real time, so this polls for up to about two seconds, 100 rounds
			// of 20 ms, settling each time.
			for (int i = 0; i < 100 && !shown("app_video_logoimagebar"); i++) {
				Thread.sleep(20);
				settle();
			}
			assertTrue(shown("app_video_logoimagebar"));
			tap(100, 100);
			// After the images load, the controls must still span the rect's width of 300.
			assertEquals(300, view("app_video_bottom_box").getWidth());
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void playRejectsEmptyUrlAndMissingFilesAndFindsFsFiles() throws Exception {
		// An empty args object has no url; the error message is checked verbatim.
		assertFalse(call("play", "{}").getBoolean("status"));
		assertEquals("播放地址不能为空", err.getString("msg"));
		for (String url : new String[] { "fs://none.wav", "widget://none.wav" }) {
			assertFalse(call("play", "{url: '" + url + "'}").getBoolean("status"));
			assertEquals("播放文件不存在", err.getString("msg"));
		}
		// Neither failure inserted a player.
		assertEquals(1, window.getChildCount());
		assertTrue(new File(wav(4)).renameTo(new File(activity.getFilesDir(), "clip.wav")));
		assertTrue(call("play", "{url: 'fs://clip.wav'}").getBoolean("status"));
		assertEquals(4000, call("getDuration", "{}").getInt("duration"));
	}

	@Test
	public void callsBeforePlayAskForPlayFirst() throws Exception {
		for (String method : new String[] { "pause", "start", "seekTo", "getDuration", "getCurrentPosition", "full", "unfull", "stop", "setVolume" }) {
			// The method name is the assertion message, so a failure names the call that did not
			// refuse.
			assertFalse(method, call(method, "{}").getBoolean("status"));
		}
	}

	@Test
	public void rectDefaultsToTheWholeWindowInDip() throws Exception {
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		play(", rect: {x: 5}");
		assertEquals(5, playerPlace().leftMargin);
		assertEquals(0, playerPlace().topMargin);
		// Missing w and h become the screen size divided by density and rounded; 1080 px at
		// density 3 gives 360.
		assertEquals(Math.round(screen.widthPixels / screen.density), playerPlace().width);
		assertEquals(Math.round(screen.heightPixels / screen.density), playerPlace().height);
	}

	@Test
	public void pauseAndStartStopAndRunTheClock() throws Exception {
		play("");
		assertTrue(call("pause", "{}").getBoolean("status"));
		// A second pause answers false, as does a second start below; paused time does not advance
		// the position.
		assertFalse(call("pause", "{}").getBoolean("status"));
		advance(3);
		assertEquals(0, position());
		assertTrue(call("start", "{}").getBoolean("status"));
		assertFalse(call("start", "{}").getBoolean("status"));
		advance(3);
		assertEquals(3000, position());
	}

	@Test
	public void seekToStaysWithinTheMedia() throws Exception {
		play("");
		call("seekTo", "{process: 100000}");
		assertEquals(100000, position());
		call("seekTo", "{process: 300001}");
		// A target past the 300000 ms end lands at 0, not at the end, and a negative target also
		// gives 0.
		assertEquals(0, position());
		call("seekTo", "{process: 100000}");
		call("seekTo", "{process: -5}");
		assertEquals(0, position());
	}

	@Test
	public void setVolumeIsAPercentOfTheStreamMaximum() throws Exception {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		play("");
		call("setVolume", "{volume: 50}");
		// The percentage is taken of getStreamMaxVolume with integer division, so with a maximum
		// of 15, 50 gives 7; 150 clamps to the maximum and -5 to 0.
		assertEquals(50 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		call("setVolume", "{volume: 150}");
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		call("setVolume", "{volume: -5}");
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void fullAndUnfullTurnTheScreenAndPlacePlayer() throws Exception {
		play(", rect: {x: 10, y: 20, w: 160, h: 90}");
		assertTrue(call("full", "{}").getBoolean("status"));
		assertTrue(call("isFullScreen", "{}").getBoolean("status"));
		DisplayMetrics turned = activity.getResources().getDisplayMetrics();
		// In full screen the player takes the turned screen's size at margin 0; unfull restores
		// the rect given to play.
		assertEquals(turned.widthPixels, playerPlace().width);
		assertEquals(turned.heightPixels, playerPlace().height);
		assertEquals(0, playerPlace().leftMargin);
		assertFalse(call("full", "{}").getBoolean("status"));
		assertTrue(call("unfull", "{}").getBoolean("status"));
		assertFalse(call("isFullScreen", "{}").getBoolean("status"));
		assertEquals(160, playerPlace().width);
		assertEquals(10, playerPlace().leftMargin);
		assertFalse(call("unfull", "{}").getBoolean("status"));
	}

	@Test
	public void unfullOfEnableFullClosesPlayerAndEndsPlay() throws Exception {
		play(", enableFull: true");
		// enableFull starts the player already in full screen, so unfull removes it and fires
		// playEnd instead of shrinking it.
		assertTrue(call("isFullScreen", "{}").getBoolean("status"));
		assertTrue(call("unfull", "{}").getBoolean("status"));
		assertEquals(1, window.getChildCount());
		assertEquals(Arrays.asList("playEnd"), events);
	}

	@Test
	public void stopRemovesPlayer() throws Exception {
		play("");
		assertTrue(call("stop", "{}").getBoolean("status"));
		assertEquals(1, window.getChildCount());
		// After stop, the module treats every call as it does before play.
		assertFalse(call("pause", "{}").getBoolean("status"));
	}

	@Test
	public void controlsFireTheirEvents() throws Exception {
		call("init", "{fullBtnPlan: 2}");
		play("");
		click("app_video_exit");
		click("app_video_play");
		click("app_video_play");
		for (String button : new String[] { "app_video_download", "app_video_collection", "app_video_qingxidu", "app_video_xuanji" }) {
			click(button);
		}
		// The exit button fires backBtn when not in full screen; in full screen, below, it leaves
		// full screen.
		assertEquals(Arrays.asList("backBtn", "pause", "play", "download", "collection", "qingxidu", "xuanji"), events);
		click("app_video_fullscreen");
		assertTrue(call("isFullScreen", "{}").getBoolean("status"));
		click("app_video_exit");
		assertFalse(call("isFullScreen", "{}").getBoolean("status"));
	}

	@Test
	public void seekBarSeeksWhenReleased() throws Exception {
		play("");
		call("pause", "{}");
		int before = position();
		SeekBar bar = (SeekBar) view("app_video_seekBar");
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// The drag is driven through the listener by hand: 40 on the bar is 120 s of the 300 s
		// clip, shown in the label while the position stays put until release.
		bar.setProgress(40);
		listener.onProgressChanged(bar, 40, true);
		assertEquals("02:00/05:00", text("app_video_endTime"));
		assertEquals(before, position());
		listener.onStopTrackingTouch(bar);
		assertEquals(120000, position());
	}

	@Test
	public void fullBtnPlanDecidesWhichButtonsShow() throws Exception {
		call("init", "{fullBtnPlan: 1}");
		play("");
		call("full", "{}");
		tap(100, 100);
		// Plan 1 in full screen shows app_video_fullscreen but not qingxidu or download; plan 2,
		// applied by a second init while playing, swaps them.
		assertFalse(shown("app_video_qingxidu") || shown("app_video_download"));
		assertTrue(shown("app_video_fullscreen"));
		call("init", "{fullBtnPlan: 2}");
		// This tap hides the controls the previous tap left open, so a second tap a second later
		// shows them laid out under the new plan.
		tap(100, 100);
		SystemClock.sleep(1000);
		tap(100, 100);
		assertTrue(shown("app_video_qingxidu") && shown("app_video_xuanji") && shown("app_video_download"));
		assertFalse(shown("app_video_fullscreen"));
		for (String button : new String[] { "app_video_qingxidu", "app_video_xuanji" }) {
			// The added buttons must sit to the right of play and inside the bottom box.
			assertTrue(button, view(button).getLeft() >= view("app_video_play").getRight());
			assertTrue(button, view(button).getRight() <= view("app_video_bottom_box").getWidth());
		}
		call("unfull", "{}");
		tap(100, 100);
		assertFalse(shown("app_video_qingxidu") || shown("app_video_download"));
		assertTrue(shown("app_video_fullscreen"));
	}

	@Test
	public void timeLabelCountsHoursOnlyWhenThereAreAndDropsOutOfNarrowPlayers() throws Exception {
		play(", rect: {w: 100, h: 90}");
		tap(50, 50);
		assertTrue(shown("app_video_bottom_box"));
		// A player 100 wide has no room for the time label, so the label stays hidden while the
		// bottom box shows.
		assertFalse(shown("app_video_endTime"));
		call("play", "{url: '" + wav(3725) + "'}");
		call("pause", "{}");
		call("seekTo", "{process: 3724000}");
		tap(100, 100);
		SystemClock.sleep(1000);
		tap(100, 100);
		// Hours appear only because 3725 s is over an hour: 3724 s is 1 h 2 min 4 s.
		assertEquals("01:02:04/01:02:05", text("app_video_endTime"));
	}

	@Test
	public void tapShowsAndHidesControlsAndDoubleTapPauses() throws Exception {
		play("");
		advance(5);
		tap(100, 100);
		assertTrue(shown("app_video_bottom_box"));
		assertEquals("00:05/05:00", text("app_video_endTime"));
		SystemClock.sleep(1000);
		tap(100, 100);
		assertFalse(shown("app_video_bottom_box"));
		SystemClock.sleep(1000);
		// Two taps 100 ms apart make a double tap, which pauses; the next double tap plays again.
		tap(100, 100, 2);
		assertEquals(Arrays.asList("pause"), events);
		SystemClock.sleep(1000);
		tap(100, 100, 2);
		assertEquals(Arrays.asList("pause", "play"), events);
	}

	@Test
	public void withoutTopViewTapStillHidesControls() throws Exception {
		// isTopView false leaves the toolbar hidden, yet taps still toggle the bottom box.
		play(", isTopView: false");
		tap(100, 100);
		assertTrue(shown("app_video_bottom_box"));
		SystemClock.sleep(1000);
		tap(100, 100);
		assertFalse(shown("app_video_bottom_box"));
		assertFalse(shown("app_video_toolbar"));
	}

	@Test
	public void horizontalDragPreviewsAndSeeksOnLift() throws Exception {
		play("");
		call("pause", "{}");
		call("seekTo", "{process: 100000}");
		float width = view("app_video_touch_area").getWidth();
		long down = drag(10, 100, 10 + width / 2, 100);
		assertTrue(shown("app_video_fastForward_box"));
		// Half the touch area's width previews +100 s from 01:40, target 03:20, without seeking;
		// the seek happens on lift, and the box hides a second later.
		assertEquals("+100s", text("app_video_fastForward"));
		assertEquals("03:20/", text("app_video_fastForward_target"));
		assertEquals(100000, position());
		lift(10 + width / 2, 100, down);
		assertEquals(200000, position());
		advance(1);
		assertFalse(shown("app_video_fastForward_box"));
	}

	@Test
	public void verticalDragSetsBrightnessOnTheRightAndVolumeOnTheLeft() throws Exception {
		play("");
		float width = view("app_video_touch_area").getWidth(), height = view("app_video_touch_area").getHeight();
		// A drag up through half the height on the right side takes brightness to full and shows
		// 100%.
		lift(width - 10, height / 4, drag(width - 10, height * 3 / 4, width - 10, height / 4));
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("100%", text("app_video_brightness"));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		lift(10, height / 4, drag(10, height * 3 / 4, 10, height / 4));
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The same drag on the left raises the volume from 0 to half the maximum, integer-divided.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shown("app_video_volume_box"));
	}

	@Test
	public void completionEndsPlayAndReplayStartsAgain() throws Exception {
		play("");
		// One second past the 300 s end completes playback, which fires playEnd and shows the
		// replay overlay.
		advance(301);
		assertEquals(Arrays.asList("playEnd"), events);
		assertTrue(shown("app_video_replay"));
		click("app_video_replay_icon");
		assertFalse(shown("app_video_replay"));
		// Replay restarts playback and fires play, so start answers false.
		assertFalse(call("start", "{}").getBoolean("status"));
		assertEquals(Arrays.asList("playEnd", "play"), events);
	}

	@Test
	public void bufferingShowsSpinnerUntilFull() throws Exception {
		play("");
		module.onBuffer(40);
		assertTrue(shown("app_video_loading"));
		// onBuffer's percent also sets the seek bar's secondary progress; only 100 hides the
		// spinner.
		assertEquals(40, ((SeekBar) view("app_video_seekBar")).getSecondaryProgress());
		module.onBuffer(100);
		assertFalse(shown("app_video_loading"));
	}

	@Test
	public void liveSourcesAreRtmpAndRtspButNotM3u8() {
		assertTrue(module.checkLive("rtmp://host/live"));
		assertTrue(module.checkLive("rtsp://host/live"));
		// An .m3u8 ending is never live, even on rtsp.
		assertFalse(module.checkLive("rtsp://host/live.m3u8"));
		assertFalse(module.checkLive("http://host/live.m3u8"));
		assertFalse(module.checkLive(""));
	}

	@Test
	public void cleanReleasesWakeLockAndRemovesPlayer() throws Exception {
		play("");
		// The module's wake lock is held; onClean releases it, removes the player and makes later
		// calls refuse.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		module.onClean();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, window.getChildCount());
		assertFalse(call("pause", "{}").getBoolean("status"));
	}

	@Test
	public void secondModuleKeepsScreenOnUntilBothAreCleaned() {
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		APlayerModule second = new APlayerModule(new UZWebView(activity));
		module.onClean();
		// Cleaning one module keeps the screen on while the other remains; once both are cleaned,
		// neither the first lock nor the latest is held.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		second.onClean();
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
