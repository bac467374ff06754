// Stand-in for the app engine's call context: the arguments of one call from the page, and the
// way back to it. success and error hand each reply to the engine's Reply listener; delete true
// ends the call, false keeps it open for events.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
	public interface Reply {
		void onReply(JSONObject ret, JSONObject err, boolean delete);
	}

	private final JSONObject mArgs;
	private final Reply mReply;

	public UZModuleContext(JSONObject args, Reply reply) {
		mArgs = args;
		mReply = reply;
	}

	public String optString(String name) {
		return mArgs.optString(name);
	}

	public int optInt(String name, int fallback) {
		return mArgs.optInt(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mArgs.optBoolean(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return mArgs.optJSONObject(name);
	}

	public void success(JSONObject ret, boolean delete) {
		mReply.onReply(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		mReply.onReply(ret, err, delete);
	}
}
