// Stand-in for the app engine's module base class: a module is built with the web view that
// calls it, and puts its own views into the window (the web view's parent) that holds it.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	protected final Activity mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = (Activity) webView.getContext();
	}

	public void runOnUiThread(Runnable action) {
		mContext.runOnUiThread(action);
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams lp) {
		((ViewGroup) mWebView.getParent()).addView(view, lp);
	}

	// fixedOn names a frame of the window and fixed keeps the view still while the page scrolls;
	// this window has the one frame, and nothing scrolls under it.
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams lp, String fixedOn, boolean fixed) {
		insertViewToCurWindow(view, lp);
	}

	public void removeViewFromCurWindow(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// widget:// is the app's own bundle (its assets), fs:// the app's private files.
	public String makeRealPath(String path) {
		if (path.startsWith("widget://")) {
			return "file:///android_asset/widget/" + path.substring("widget://".length());
		}
		if (path.startsWith("fs://")) {
			return mContext.getFilesDir().getAbsolutePath() + "/" + path.substring("fs://".length());
		}
		return path;
	}

	// The engine calls this when the window that holds the module closes.
	protected void onClean() {
	}
}
