// The player module's start: does the app engine's part under Robolectric. It builds an
// Activity whose window holds a UZWebView, creates APlayerModule as the engine does, and calls
// it as a page would on the media file given with -Dmedia (a path, fs:// or widget://),
// printing each reply and event. Run: see README.
package com.dorrobex.aplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerStart {
	private Activity activity;
	private APlayerModule module;

	/**
	 * Each callback prints the method, its args, the reply and any error; listener callbacks
	 * arrive later as events, so they are marked event instead of with a method name.
	 */
	private void call(String method, String args) throws Exception {
		UZModuleContext context = new UZModuleContext(new JSONObject(args),
				(ret, err, delete) -> System.out.println((method.equals("addEventListener") ? "event " : method + " ")
						+ args + " -> " + ret + (err == null ? "" : " " + err)));
		APlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		// The device turns as the module asks.
		int orientation = activity.getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
		}
		// Runs posted work so each reply and layout are done before the next call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(long seconds) {
		// Moves the main looper's fake clock on, which is how playback time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void start() throws Exception {
		String media = System.getProperty("media", "");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout window = new RelativeLayout(activity);
		UZWebView webView = new UZWebView(activity);
		window.addView(webView);
		activity.setContentView(window);
		// The app's own files (fs://) are those of the folder given with -Dfiles.
		String folder = System.getProperty("files");
		for (File file : folder == null ? new File[0] : new File(folder).listFiles(File::isFile)) {
			Files.copy(file.toPath(), new File(activity.getFilesDir(), file.getName()).toPath());
		}
		module = new APlayerModule(webView);
		// init and the listeners come before play, so the plan and every event are in place when
		// playback starts.
		call("init", "{\"fullBtnPlan\": 1}");
		for (String name : new String[] { "playEnd", "pause", "play", "backBtn" }) {
			call("addEventListener", "{\"name\": \"" + name + "\"}");
		}
		call("play", new JSONObject().put("url", media).put("title", "start")
				.put("rect", new JSONObject("{\"x\": 0, \"y\": 0, \"w\": 320, \"h\": 180}")).toString());
		play(1);
		call("getDuration", "{}");
		call("pause", "{}");
		call("start", "{}");
		play(1);
		// process is in milliseconds, so this seeks half a second in.
		call("seekTo", "{\"process\": 500}");
		call("getCurrentPosition", "{}");
		call("setVolume", "{\"volume\": 50}");
		call("full", "{}");
		call("isFullScreen", "{}");
		call("unfull", "{}");
		// An hour of fake time lets any clip shorter than that reach its end and fire playEnd
		// before stop.
		play(3600);
		call("stop", "{}");
	}
}
