// Stand-in for the call screen's servers, which are the product's own and can't be had here:
// the room server (wss and https on one port: the room protocol and GET /app_id) and the web
// service that gives a user's name (http: POST /index.php/Index/getUser). MockWebServer does
// the HTTP, TLS and WebSocket serving; this class is the rooms' logic. Settings, including the
// users, come from stubs/rtcserver.properties.
package com.brivolin.rtcinvite.server;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomServer {
	private final Properties settings = new Properties();
	private final MockWebServer rtc = new MockWebServer();
	private final MockWebServer web = new MockWebServer();
	private final Map<String, List<Member>> rooms = new LinkedHashMap<>();

	public RoomServer(String settingsFile) throws IOException {
		try (Reader in = new FileReader(settingsFile, StandardCharsets.UTF_8)) {
			settings.load(in);
		}
	}

	public void start(int rtcPort, int webPort) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = settings.getProperty("keyStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(settings.getProperty("keyStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		rtc.useHttps(tls.getSocketFactory(), false);
		rtc.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
		rtc.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
					return new MockResponse().withWebSocketUpgrade(new Member());
				}
				HttpUrl url = request.getRequestUrl();
				String channel = url.queryParameter("channelName");
				if (!url.encodedPath().equals("/app_id") || channel == null) {
					return new MockResponse().setResponseCode(404);
				}
				return json(obj("key", channelKey(channel), "APP_ID", settings.getProperty("APP_ID")));
			}
		});
		web.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (!request.getPath().equals("/index.php/Index/getUser")) {
					return new MockResponse().setResponseCode(404);
				}
				String uid = HttpUrl.get("http://form/?" + request.getBody().readUtf8()).queryParameter("uid");
				String name = settings.getProperty("user." + uid);
				if (name == null) {
					return json(obj("status", 0, "msg", "no such user"));
				}
				return json(obj("status", 1, "data", obj("username", name)));
			}
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		rtc.start(local, rtcPort);
		web.start(local, webPort);
	}

	public void shutdown() throws IOException {
		rtc.shutdown();
		web.shutdown();
	}

	private static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static MockResponse json(JSONObject body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
	}

	// The channel's key: HMAC-SHA256 of the app id and channel, signed with the certificate.
	private String channelKey(String channel) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(settings.getProperty("APP_CERTIFICATE").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder key = new StringBuilder();
			for (byte b : mac.doFinal((settings.getProperty("APP_ID") + channel).getBytes(StandardCharsets.UTF_8))) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// One connection: a user once it has joined a room. state is 1 while its video is on.
	private class Member extends WebSocketListener {
		private WebSocket socket;
		private String room, userid, username;
		private int state;

		@Override
		public void onMessage(WebSocket webSocket, String text) {
			socket = webSocket;
			try {
				JSONObject message = new JSONObject(text);
				String event = message.getString("event");
				synchronized (rooms) {
					if (event.equals("join")) {
						join(message);
						return;
					}
					if (room == null) {
						return;
					}
					if (event.equals("video_on") || event.equals("video_down")) {
						state = event.equals("video_on") ? 1 : 0;
					}
					toOthers(text);
					if (event.equals("logout")) {
						leave();
					}
				}
			} catch (JSONException e) {
				webSocket.close(1003, "not JSON");
			}
		}

		private void join(JSONObject message) throws JSONException {
			leave();
			room = message.getString("roomid");
			userid = message.getString("userid");
			username = message.optString("username");
			List<Member> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
			members.add(this);
			JSONArray info = new JSONArray();
			for (Member member : members) {
				info.put(obj("state", member.state, "userid", member.userid, "username", member.username));
			}
			socket.send(obj("event", "roomInfo", "roomInfo", info).toString());
			toOthers(obj("event", "user_join", "user", obj("state", state, "userid", userid)).toString());
		}

		private void toOthers(String text) {
			for (Member member : rooms.get(room)) {
				if (member != this) {
					member.socket.send(text);
				}
			}
		}

		private void leave() {
			if (room != null) {
				rooms.get(room).remove(this);
				if (rooms.get(room).isEmpty()) {
					rooms.remove(room);
				}
				room = null;
			}
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			webSocket.close(code, reason);
			closed();
		}

		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			closed();
		}

		private void closed() {
			synchronized (rooms) {
				leave();
			}
		}
	}
}
