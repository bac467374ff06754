// Stand-in for the app engine's web view: the page that calls the modules. The window that
// holds it (its parent) is where modules insert their views.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

public class UZWebView extends WebView {
	public UZWebView(Activity activity) {
		super(activity);
	}
}
