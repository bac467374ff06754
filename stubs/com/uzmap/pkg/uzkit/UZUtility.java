// Stand-in for the app engine's kit: dip to pixels, and reading the app's assets
// (file:///android_asset/...) and plain files.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
	private static final String ASSET = "file:///android_asset/";

	public static int dipToPix(int dip) {
		float density = ActivityThread.currentApplication().getResources().getDisplayMetrics().density;
		return Math.round(dip * density);
	}

	private static InputStream open(String path) throws IOException {
		if (path.startsWith(ASSET)) {
			return ActivityThread.currentApplication().getAssets().open(path.substring(ASSET.length()));
		}
		return new FileInputStream(path);
	}

	public static boolean assetFileExists(String path) {
		try (InputStream in = open(path)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap getLocalImage(String path) {
		try (InputStream in = open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
