// Stand-in for the app engine's unit helper: pixels to dip at the display's density.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;

public class UZCoreUtil {
	public static int pixToDip(int pix) {
		float density = ActivityThread.currentApplication().getResources().getDisplayMetrics().density;
		return Math.round(pix / density);
	}
}
