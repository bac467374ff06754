package com.brivolin.rtcinvite.agorainvite;

import static com.brivolin.rtcinvite.CallStart.open;
import static com.brivolin.rtcinvite.CallStart.shown;
import static com.brivolin.rtcinvite.CallStart.view;
import static com.brivolin.rtcinvite.CallStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivolin.rtcinvite.server.RoomServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgoraActivityTest {
	private static int rooms;
	/**
	 * Each instance takes the next number, room1, room2 and so on, so tests sharing the static
	 * counter never meet in one room.
	 */
	private final String room = "room" + ++rooms;
	private RoomServer server;

	@Before
	public void startServers() throws Exception {
		server = new RoomServer("stubs/rtcserver.properties");
		server.start(9999, 80);
	}

	@After
	public void stopServers() throws Exception {
		server.shutdown();
	}

	/**
	 * Every user joins the same room with adminID 1001, and 1001's userName is 'user 1001'.
	 */
	private AgoraActivity join(int userID) throws Exception {
		return open(new JSONObject().put("roomID", room).put("userID", "" + userID).put("passWORD", "")
				.put("userName", "user " + userID).put("adminID", "1001").put("roomNAME", "test").put("roomIp", ""));
	}

	private static FrameLayout remote(AgoraActivity screen) {
		return (FrameLayout) view(screen, "remote_video_view_container");
	}

	private static boolean received(String message) {
		// Spaces are dropped from the logged text before the exact match, so expected events are
		// written without spaces and 'user 1001' appears as user1001.
		return ShadowLog.getLogsForTag("onMessage").stream().anyMatch(item -> item.msg.replace(" ", "").equals(message));
	}

	@Test
	public void joiningAloneShowsControlBar() throws Exception {
		AgoraActivity alone = join(1001);
		assertTrue(shown(alone, "linerlayout_control"));
		View quit = view(alone, "quit");
		// The quit button must have been laid out and must end within the decor view's width.
		assertTrue(quit.getWidth() > 0 && quit.getRight() <= alone.getWindow().getDecorView().getWidth());
		assertFalse(shown(alone, "voice_remote"));
	}

	@Test
	public void secondPersonShowsRemoteLabelOnBothSides() throws Exception {
		AgoraActivity first = join(1001);
		AgoraActivity second = join(1002);
		assertTrue(shown(second, "voice_remote"));
		// The first screen learns of the second only through the server, so it is polled rather
		// than checked at once.
		waitFor(() -> shown(first, "voice_remote"));
		assertTrue(shown(first, "voice_remote"));
		assertTrue(received("{\"event\":\"roomInfo\",\"roomInfo\":[{\"state\":0,\"userid\":\"1001\",\"username\":\"user1001\"},"
				+ "{\"state\":0,\"userid\":\"1002\",\"username\":\"user1002\"}]}"));
	}

	@Test
	public void thirdPersonIsToldToJoinLaterAndClosed() throws Exception {
		AgoraActivity first = join(1001);
		AgoraActivity second = join(1002);
		AgoraActivity third = join(1003);
		// With two already in the room, the third screen closes itself and shows the toast below.
		assertTrue(third.isFinishing());
		assertEquals("解答中，请稍后加入!", ShadowToast.getTextOfLatestToast());
		// The first two keep working after the refusal: video from 1001 still reaches 1002.
		view(first, "layout_video").performClick();
		waitFor(() -> shown(second, "remote_video_view_container"));
		assertTrue(shown(second, "remote_video_view_container"));
	}

	@Test
	public void videoOnShowsRemoteVideoAndNameAndVideoOffHidesIt() throws Exception {
		AgoraActivity first = join(1001);
		AgoraActivity second = join(1002);
		view(first, "layout_video").performClick();
		waitFor(() -> shown(second, "remote_video_view_container") && !shown(second, "voice_remote"));
		assertTrue(shown(first, "local_video_view_container"));
		assertTrue(shown(first, "close_video"));
		// The remote container holds the video surface first, tagged with the sender's user ID,
		// and a name label second.
		SurfaceView video = (SurfaceView) remote(second).getChildAt(0);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(1001, video.getTag());
		assertEquals("Alice", ((TextView) remote(second).getChildAt(1)).getText().toString());
		view(first, "layout_video").performClick();
		// Turning video off hides the same surface instead of removing it.
		waitFor(() -> video.getVisibility() == View.GONE);
		assertTrue(shown(second, "voice_remote"));
		assertTrue(shown(first, "open_video"));
	}

	@Test
	public void microphoneAndCameraToggle() throws Exception {
		AgoraActivity first = join(1001);
		join(1002);
		view(first, "layout_audio").performClick();
		assertTrue(shown(first, "close_audio") && !shown(first, "open_audio"));
		view(first, "layout_audio").performClick();
		assertTrue(shown(first, "open_audio") && !shown(first, "close_audio"));
		// Muting and then unmuting should reach the room as audio_down and then audio_on; waiting
		// for the later event means both have been logged.
		waitFor(() -> received("{\"event\":\"audio_on\",\"userid\":\"1001\"}"));
		assertTrue(received("{\"event\":\"audio_down\",\"userid\":\"1001\"}"));
		view(first, "layout_camera").performClick();
		assertTrue(shown(first, "switch_camera1") && !shown(first, "switch_camera2"));
		view(first, "layout_camera").performClick();
		assertTrue(shown(first, "switch_camera2") && !shown(first, "switch_camera1"));
	}

	@Test
	public void quitAndBackSendLogoutAndLeave() throws Exception {
		AgoraActivity first = join(1001);
		AgoraActivity second = join(1002);
		view(first, "quit").performClick();
		assertTrue(first.isFinishing());
		// Quitting finishes the screen at once; the server's logout event and the emptied remote
		// container on the other side arrive later.
		waitFor(() -> received("{\"event\":\"logout\",\"userid\":\"1001\"}") && remote(second).getChildCount() == 0);
		assertEquals(0, remote(second).getChildCount());
		AgoraActivity third = join(1003);
		third.onBackPressed();
		assertTrue(third.isFinishing());
		waitFor(() -> received("{\"event\":\"logout\",\"userid\":\"1003\"}"));
		assertTrue(received("{\"event\":\"logout\",\"userid\":\"1003\"}"));
	}

	@Test
	public void keyAnswerWithoutAppIdClosesScreen() throws Exception {
		server.shutdown();
		File settings = File.createTempFile("rtcserver", ".properties");
		settings.deleteOnExit();
		// Copies the stub settings without the APP_ID line, so the server answers without an app
		// ID and the joining screen must finish.
		Files.write(settings.toPath(), Files.readAllLines(Paths.get("stubs/rtcserver.properties")).stream()
				.filter(line -> !line.startsWith("APP_ID=")).collect(Collectors.toList()));
		server = new RoomServer(settings.getPath());
		server.start(9999, 80);
		assertTrue(join(1001).isFinishing());
	}

	@Test
	public void engineShowsRemoteVideoWhenOtherJoinsAndDropsItWhenTheyGoOffline() throws Exception {
		AgoraActivity first = join(1001);
		AgoraActivity second = join(1002);
		waitFor(() -> remote(first).getChildCount() > 0);
		assertEquals(1002, remote(first).getChildAt(0).getTag());
		// Calling onDestroy directly makes 1002 leave without the quit button, and 1001 must then
		// drop the remote view.
		second.onDestroy();
		waitFor(() -> remote(first).getChildCount() == 0);
		assertEquals(0, remote(first).getChildCount());
	}
}
