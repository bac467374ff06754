/*
 * Gives the player module two helpers: getImage fetches a URL's bytes over HttpURLConnection, and
 * the screen-size pair reads the default display's metrics and reports them with the long side as
 * width, as landscape has it.
 */
package com.dorrobex.aplayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetDeviceInfo {
	// Downloads the bytes at url, for the logo and background images.
	public static byte[] getImage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read gives -1 only at end of stream; each pass copies just the len bytes it filled,
			// so a short read adds no stale buffer bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	// The landscape full screen's size, which its callers ask for right after requesting
	// landscape, before the device has turned: the long side is the width, the short the height.
	public static int getScreenWidth(Context context) {
		DisplayMetrics metric = metrics(context);
		return Math.max(metric.widthPixels, metric.heightPixels);
	}

	/**
	 * Short side of the same metrics, so for 1080 by 1920 the width is 1920 and this gives 1080
	 * whichever way the device is turned.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metric = metrics(context);
		return Math.min(metric.widthPixels, metric.heightPixels);
	}

	private static DisplayMetrics metrics(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
		return metric;
	}
}
