// Stand-in for the app engine's resource finder: looks a resource up by name in the app's own
// package, giving 0 when there is none.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.app.Application;

public class UZResourcesIDFinder {
	private static int find(String name, String type) {
		Application app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}

	public static int getResAnimID(String name) {
		return find(name, "anim");
	}
}
