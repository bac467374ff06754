// The call screen's start: does the host's part under Robolectric. It starts the servers' stand-in
// (stubs/), launches AgoraActivity with the appParam given with -DappParam and a second one as the
// other person in the same room, uses a few controls and prints what each screen shows and the
// room events. Like Android, it destroys each screen once it has finished. Run: see README.
package com.brivolin.rtcinvite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivolin.rtcinvite.agorainvite.AgoraActivity;
import com.brivolin.rtcinvite.server.RoomServer;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallStart {
	/**
	 * Every screen opened in this run, kept so waitFor can finish its lifecycle; the list is
	 * static and never cleared, so it outlives a single test.
	 */
	private static final List<ActivityController<AgoraActivity>> screens = new ArrayList<>();

	public static View view(Activity screen, String name) {
		return screen.findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	public static boolean shown(Activity screen, String name) {
		return view(screen, name).getVisibility() == View.VISIBLE;
	}

	// The main thread runs, and Android destroys each screen once it has finished.
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; it returns quietly when time runs out,
		// so callers assert the condition afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<AgoraActivity> screen : screens) {
				// Nothing else here destroys a finished screen, so each one that is finishing but
				// not yet destroyed is driven through pause, stop and destroy exactly once.
				if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
					screen.pause().stop().destroy();
				}
			}
			Thread.sleep(20);
		}
	}

	public static AgoraActivity open(JSONObject appParam) throws InterruptedException {
		Intent intent = new Intent().putExtra("appParam", appParam.toString());
		// setup runs create, start and resume, and the controller is kept so waitFor can destroy
		// the screen later.
		ActivityController<AgoraActivity> controller = Robolectric.buildActivity(AgoraActivity.class, intent).setup();
		screens.add(controller);
		AgoraActivity screen = controller.get();
		// Returns once the control bar shows or the screen has closed itself, as a refused or
		// failed join does.
		waitFor(() -> shown(screen, "linerlayout_control") || screen.isFinishing());
		return screen;
	}

	private static void print(String who, Activity screen) {
		FrameLayout remote = (FrameLayout) view(screen, "remote_video_view_container");
		String name = "";
		boolean video = false;
		for (int i = 0; i < remote.getChildCount(); i++) {
			View child = remote.getChildAt(i);
			// Video counts only if a SurfaceView child is visible in a visible container; the name
			// is the last TextView child's text, or empty when there is none.
			video |= child instanceof SurfaceView && remote.getVisibility() == View.VISIBLE && child.getVisibility() == View.VISIBLE;
			name = child instanceof TextView ? ((TextView) child).getText().toString() : name;
		}
		System.out.println(who + ": control bar " + shown(screen, "linerlayout_control") + ", remote label "
				+ shown(screen, "voice_remote") + ", remote video " + video + ", other's name '" + name + "'"
				+ (screen.isFinishing() ? ", closed" : ""));
	}

	@Test
	public void start() throws Exception {
		RoomServer server = new RoomServer("stubs/rtcserver.properties");
		server.start(9999, 80);
		try {
			JSONObject first = new JSONObject(System.getProperty("appParam", "{\"roomID\": \"1\", \"userID\": \"1001\", "
					+ "\"passWORD\": \"\", \"userName\": \"Alice\", \"adminID\": \"1001\", \"roomNAME\": \"demo\", \"roomIp\": \"\"}"));
			// The other person copies the first's parameters with the next user ID, 1002 for the
			// default; getInt also reads the string "1001".
			JSONObject second = new JSONObject(first.toString()).put("userID", first.getInt("userID") + 1).put("userName", "other");
			AgoraActivity one = open(first);
			print("first, alone", one);
			AgoraActivity two = open(second);
			print("second, joined", two);
			view(one, "layout_video").performClick();
			waitFor(() -> shown(two, "remote_video_view_container"));
			print("first, video on", one);
			print("second, sees first", two);
			view(one, "layout_audio").performClick();
			// Toggling audio and then quitting leaves the room, and the wait below lasts until the
			// second screen has dropped the first's views.
			view(one, "quit").performClick();
			waitFor(() -> ((FrameLayout) view(two, "remote_video_view_container")).getChildCount() == 0);
			print("first, quit", one);
			print("second, first left", two);
			// Room events are read back from the onMessage log tag.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onMessage")) {
				System.out.println("room event: " + item.msg);
			}
		} finally {
			server.shutdown();
		}
	}
}
