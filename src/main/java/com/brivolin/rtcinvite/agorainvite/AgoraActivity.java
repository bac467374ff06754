/*
 * Runs a two-party video call screen: a WebSocket signalling client announces the user to a room,
 * and only when the server's room list shows space does it fetch a channel key over HTTP and start
 * the Agora RTC engine on the main thread. Call parameters arrive as a JSON string in the appParam
 * intent extra and are parsed once in onCreate. Local button clicks change the engine's mute or
 * camera state and also broadcast small JSON events on the socket. Events from the other party
 * drive the remote surface and labels. Callbacks from the engine, OkHttp and the socket run off
 * the main thread, so all view work is posted back through runOnUiThread or the Handler.
 */
package com.brivolin.rtcinvite.agorainvite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgoraActivity extends Activity {
    private static final String LOG_TAG = AgoraActivity.class.getSimpleName();
    private RtcEngine mRtcEngine;
    /**
     * roomID and userID come from appParam; userID is also parsed as the integer uid for the
     * engine, so it must be a decimal number string.
     */
    private String roomID, userID,userName_local="自己",roomNAME;
    private LinearLayout linerlayout_control;
    private TextView textView_voice_local, textView_voice_remote, textView_remote,textView_userName;
    private ImageView imageView_open_video, imageView_close_video, imageView_open_audio, imageView_close_audio, imageView_switch_camera1, imageView_switch_camera2, imageView_quit;
    private FrameLayout container_local,container_remote;
    private RelativeLayout relativeLayout_video,relativeLayout_audio,relativeLayout_camera;
    /**
     * isAudioMuted and isSwitchCamera track engine state only through the click handlers; no
     * engine callback updates them.
     */
    private boolean isAudioMuted=false;
    private boolean isSwitchCamera=false;
    /**
     * True when the parsed userID equals adminID; the join message sends it as the text true or
     * false, not as an id.
     */
    private boolean isAdmin;
    private int layout_audioId,layout_cameraId;
    /**
     * Engine callbacks arrive on an SDK thread, so every handler that touches views posts to the
     * UI thread first.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Binds a renderer when the first frame of a remote uid is decoded; setupRemoteVideo
        // returns early once the remote container has a child, so repeated calls add nothing.
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Log.e("onFirstRemoteVideoFrame","go"+uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }
        // Announces video_down as soon as the camera produces a frame, which matches the local
        // container staying hidden until the first press in onLocalVideoMuteClicked.
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("onFirstLocalVideoFrame","ggg");
                    sendMessage(event_video_down);
                }
            });
        }
        // The control bar is set to GONE in onCreate and appears only here, so its buttons
        // normally become reachable only after mRtcEngine exists.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("onJoinChannelSuccess","ggg");
                    linerlayout_control.setVisibility(View.VISIBLE);
                }
            });
        }
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
        }
        // Clears the whole remote container, surface and name label alike, so a later video_on can
        // add a fresh surface.
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                }
            });
        }
        // Only logs; the remote mute display is driven by the socket's video_on and video_down
        // events instead.
        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("onUserMuteVideo","ggg");
                }
            });
        }
    };
    private boolean isFirstVideo=true;
    private String userName_remote="user";
    /**
     * isFirstWeb makes the first video_down from the peer also bind a renderer; isFirst records
     * whether the local video button has been pressed once.
     */
    private boolean isFirstWeb=false,isFirst=false;
    /**
     * Created on the main thread, so it runs on the main looper: what 1 adds the remote name label
     * after getUserName, and what 2 starts the engine after getChannelKey.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   //handle message
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Relies on container_remote having been set by setupRemoteVideo, which is the
                    // only caller of getUserName with view 1.
                    textView_remote=new TextView(AgoraActivity.this);
                    textView_remote.setText(userName_remote);
                    container_remote.addView(textView_remote, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 2:
                    initAgoraEngineAndJoinChannel();
                    break;
            }
        }
    };
    /**
     * Signalling endpoint; the underlying socket is opened to this host on port 9999 in
     * WebSocketChatClient.
     */
    private String serverUri = "wss://rtc.service.example:9999";

    /**
     * Prebuilt JSON event messages carrying the local userid, assembled in onCreate by string
     * concatenation; they stay null if parsing appParam fails early.
     */
    String event_video_on,event_video_down,event_audio_on,event_audio_down,event_logout;
    /**
     * requestWindowFeature must run before any content is set, which is why it and the fullscreen
     * flag come before super.onCreate and setContentView. Socket callbacks that reach views are
     * posted to this thread, so they run only after onCreate has finished looking the views up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Layouts and ids are resolved by name at runtime; a result of 0 or less means the
        // resource is absent, and the screen then shows only a toast.
        int layoutId = UZResourcesIDFinder.getResLayoutID("mo_agora_invite_activity_main");
        if (layoutId > 0) {
            setContentView(layoutId);
            Intent intent = getIntent();
            String appParam = intent.getStringExtra("appParam");
            try {
                // A missing key throws JSONException, which is only printed, so every field after
                // the failing read stays unset.
                JSONObject jsonObject = new JSONObject(appParam);
                roomID = jsonObject.getString("roomID");
                userID=jsonObject.getString("userID");
                event_video_on="{\"event\": \"video_on\", \"userid\":"+"\""+userID+"\""+"}";
                event_video_down="{\"event\": \"video_down\", \"userid\":"+" \""+userID+"\""+"}";
                event_audio_on="{\"event\": \"audio_on\", \"userid\" :"+" \""+userID+"\""+"}";
                event_audio_down="{\"event\": \"audio_down\", \"userid\":"+"\""+userID+"\""+"}";
                event_logout="{\"event\": \"logout\", \"userid\":"+"\""+userID+"\""+"}";
                // The values of passWORD and roomIp are discarded, but the reads still throw when
                // a key is absent, stopping the parsing at that point.
                jsonObject.getString("passWORD");
                userName_local=jsonObject.getString("userName");
                String adminID=jsonObject.getString("adminID");
                roomNAME=jsonObject.getString("roomNAME");
                jsonObject.getString("roomIp");
                if(userID.equals(adminID))
                {
                    isAdmin=true;
                }else {
                    isAdmin=false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Opens the socket on a background thread; the join message and everything after it
            // follow from onOpen.
            connect(this);
            int linerlayout_controlId=UZResourcesIDFinder.getResIdID("linerlayout_control");
            linerlayout_control= (LinearLayout) findViewById(linerlayout_controlId);
            linerlayout_control.setVisibility(View.GONE);
            int voice_remoteId=UZResourcesIDFinder.getResIdID("voice_remote");
            textView_voice_remote= (TextView) findViewById(voice_remoteId);
            int voice_localId=UZResourcesIDFinder.getResIdID("voice_local");
            textView_voice_local= (TextView) findViewById(voice_localId);
            int open_videoId=UZResourcesIDFinder.getResIdID("open_video");
            imageView_open_video= (ImageView) findViewById(open_videoId);
            int close_videoId=UZResourcesIDFinder.getResIdID("close_video");
            imageView_close_video= (ImageView) findViewById(close_videoId);
            int open_audioId=UZResourcesIDFinder.getResIdID("open_audio");
            imageView_open_audio= (ImageView) findViewById(open_audioId);
            int close_audioId=UZResourcesIDFinder.getResIdID("close_audio");
            imageView_close_audio= (ImageView) findViewById(close_audioId);
            int switch_camera1Id=UZResourcesIDFinder.getResIdID("switch_camera1");
            imageView_switch_camera1= (ImageView) findViewById(switch_camera1Id);
            int switch_camera2Id=UZResourcesIDFinder.getResIdID("switch_camera2");
            imageView_switch_camera2= (ImageView) findViewById(switch_camera2Id);
            int quitId=UZResourcesIDFinder.getResIdID("quit");
            imageView_quit= (ImageView) findViewById(quitId);
            int layout_videoId=UZResourcesIDFinder.getResIdID("layout_video");
            relativeLayout_video= (RelativeLayout) findViewById(layout_videoId);
            layout_audioId=UZResourcesIDFinder.getResIdID("layout_audio");
            relativeLayout_audio= (RelativeLayout) findViewById(layout_audioId);
            layout_cameraId=UZResourcesIDFinder.getResIdID("layout_camera");
            relativeLayout_camera= (RelativeLayout) findViewById(layout_cameraId);
            // Toggles the microphone; the icon pair, the audio_on or audio_down broadcast and
            // isAudioMuted always switch together.
            relativeLayout_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAudioMuted==false)
                    {
                        mRtcEngine.muteLocalAudioStream(true);
                        imageView_open_audio.setVisibility(View.GONE);
                        imageView_close_audio.setVisibility(View.VISIBLE);
                        sendMessage(event_audio_down);
                        isAudioMuted=true;
                    }else
                    {
                        mRtcEngine.muteLocalAudioStream(false);
                        imageView_open_audio.setVisibility(View.VISIBLE);
                        imageView_close_audio.setVisibility(View.GONE);
                        sendMessage(event_audio_on);
                        isAudioMuted=false;
                    }
                }
            });

            // switchCamera flips the engine's camera on every click, and isSwitchCamera only
            // chooses which of the two icons is visible.
            relativeLayout_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRtcEngine.switchCamera();
                    if(isSwitchCamera==false)
                    {
                        imageView_switch_camera2.setVisibility(View.GONE);
                        imageView_switch_camera1.setVisibility(View.VISIBLE);
                        isSwitchCamera=true;
                    }else
                    {
                        imageView_switch_camera2.setVisibility(View.VISIBLE);
                        imageView_switch_camera1.setVisibility(View.GONE);
                        isSwitchCamera=false;
                    }
                }
            });

            // Mutes both streams and broadcasts logout before leaving the channel, then finishes;
            // onDestroy afterwards closes the socket and destroys the engine.
            imageView_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRtcEngine.muteLocalVideoStream(true);
                    mRtcEngine.muteLocalAudioStream(true);
                    sendMessage(event_logout);
                    leaveChannel();
                    finish();
                }
            });
        }else {
            Toast.makeText(this, "文件丢失!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs on the main thread from Handler message 2; initializeAgoraEngine assigns mRtcEngine,
     * which the three later steps call into, so it must come first.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        setupVideoProfile();
        setupLocalVideo();
        joinChannel();
    }
    private void initializeAgoraEngine() {
        try {
            // APP_ID is filled by getChannelKey before message 2 is sent; any creation error is
            // rethrown as a RuntimeException on the main thread, which ends the app.
            mRtcEngine = RtcEngine.create(getBaseContext(), APP_ID, mRtcEventHandler);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }
    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(30, false);
        mRtcEngine.setSpeakerphoneVolume(30);
    }
    /**
     * The local surface is added first so onLocalVideoMuteClicked can fetch it as child 0, with
     * the name label as child 1; setZOrderMediaOverlay draws it above other non-overlay surfaces,
     * and the container starts GONE.
     */
    private void setupLocalVideo() {
        int local_video_view_containerId= UZResourcesIDFinder.getResIdID("local_video_view_container");
        container_local=(FrameLayout)findViewById(local_video_view_containerId);
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(true);
        container_local.addView(surface);
        container_local.setVisibility(View.GONE);
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(userID)));
        textView_userName=new TextView(this);
        textView_userName.setText(userName_local);
        container_local.addView(textView_userName, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    private void joinChannel() {
        // The channel name is roomID and the uid is userID as an int; the call returns at once,
        // and success arrives through onJoinChannelSuccess.
        mRtcEngine.joinChannel(channelKey,roomID,"invite",Integer.parseInt(userID));
    }

    /**
     * Called from both engine and socket threads, so it posts itself to the UI thread. The
     * child-count guard ignores the uid: once any surface exists, later calls do nothing until
     * onRemoteUserLeft empties the container.
     */
    private void setupRemoteVideo(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int remote_video_view_containerId= UZResourcesIDFinder.getResIdID("remote_video_view_container");
                container_remote=(FrameLayout)findViewById(remote_video_view_containerId);
                if (container_remote.getChildCount() >= 1) {
                    return;
                }
                SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
                mRtcEngine.startPreview();
                container_remote.addView(surface);
                container_remote.setVisibility(View.GONE);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
                // onRemoteUserVideoMuted reads this tag to match incoming events to the surface.
                surface.setTag(uid); // for mark purpose
                // The fetched name is added later through Handler message 1 as child 1, keeping
                // the surface at index 0.
                getUserName(String.valueOf(uid),1);
            }
        });
    }
    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    /**
     * Runs on the UI thread; removing all children lets the next setupRemoteVideo pass its guard.
     */
    private void onRemoteUserLeft() {
        int remote_video_view_containerId= UZResourcesIDFinder.getResIdID("remote_video_view_container");
        FrameLayout container= (FrameLayout) findViewById(remote_video_view_containerId);
        container.removeAllViews();
    }

    /**
     * Acts only when child 0 is a surface tagged with the same uid; for example a video_down for
     * uid 42 hides a surface tagged 42 and shows the remote voice label, while one for uid 7
     * changes nothing.
     */
    private void onRemoteUserVideoMuted(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int remote_video_view_containerId= UZResourcesIDFinder.getResIdID("remote_video_view_container");
                FrameLayout container = (FrameLayout) findViewById(remote_video_view_containerId);
                SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
                Object tag = surfaceView == null ? null : surfaceView.getTag();
                if (tag != null && (Integer) tag == uid) {
                    surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                    textView_voice_remote.setVisibility(muted ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Takes the clicked view, which must be a RelativeLayout. The first press only reveals the
     * local container and broadcasts video_on, without calling the engine, since local video was
     * never muted. Later presses use the view's selected flag as the muted state: the second press
     * selects it, broadcasts video_down, mutes and hides the surface, and the third press reverses
     * all of that.
     */
    public void onLocalVideoMuteClicked(View view) {
        if(isFirst==false)
        {
            sendMessage(event_video_on);
            int local_video_view_containerId= UZResourcesIDFinder.getResIdID("local_video_view_container");
            container_local=(FrameLayout)findViewById(local_video_view_containerId);
            container_local.setVisibility(View.VISIBLE);
            imageView_open_video.setVisibility(View.GONE);
            imageView_close_video.setVisibility(View.VISIBLE);
            textView_voice_local.setVisibility(View.GONE);
            isFirst=true;
        }else
        {
            RelativeLayout iv = (RelativeLayout) view;
            if (iv.isSelected()) {
                iv.setSelected(false);
                sendMessage(event_video_on);
                imageView_open_video.setVisibility(View.GONE);
                imageView_close_video.setVisibility(View.VISIBLE);
            } else {
                sendMessage(event_video_down);
                iv.setSelected(true);
                imageView_open_video.setVisibility(View.VISIBLE);
                imageView_close_video.setVisibility(View.GONE);
            }
            // Engine mute, surface visibility, overlay order and the local voice label all follow
            // iv.isSelected() after the toggle, so they stay in step.
            mRtcEngine.muteLocalVideoStream(iv.isSelected());
            int local_video_view_containerId= UZResourcesIDFinder.getResIdID("local_video_view_container");
            final FrameLayout container = (FrameLayout) findViewById(local_video_view_containerId);
            // Child 0 is the surface added first in setupLocalVideo; the name label sits at index
            // 1.
            SurfaceView surfaceView = (SurfaceView)container.getChildAt(0);
            surfaceView.setZOrderMediaOverlay(!iv.isSelected());
            surfaceView.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
            textView_voice_local.setVisibility(iv.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The socket is closed before the engine is torn down; RtcEngine.destroy is a static call, so
     * it runs whether or not mRtcEngine was set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
        // A full room closes the screen before the engine is made.
        if (mRtcEngine != null) {
            leaveChannel();
        }
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    /**
     * logout is broadcast even when no engine exists, because the socket join happens before the
     * engine is created.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Before the channel key came there is no engine yet.
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteLocalAudioStream(true);
            leaveChannel();
        }
        sendMessage(event_logout);
        finish();
    }

    /**
     * Shared by all HTTP calls; getUserName and getSignKey replace it, and getChannelKey uses
     * whatever was last assigned, which initOkhttp sets just before calling it.
     */
    private OkHttpClient client;

    /**
     * Called from the roomInfo handler once the room has space; client must be built here before
     * getChannelKey uses it.
     */
    private void initOkhttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        getChannelKey();
    }
    /**
     * view becomes the Handler's msg.what, so passing 1 makes the main thread add the fetched name
     * as a label in the remote container. Network failures are only logged, and no label is added.
     */
    public void getUserName(final String userID, final int view) {
        client=new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final String url="http://www.service.example/index.php/Index/getUser";
        final RequestBody requestBody=new FormBody.Builder().add("uid",userID).build();
        final Request request=new Request.Builder().post(requestBody).url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure","onFailure"+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp thread, so userName_remote is written here and
                // views are changed only through myHandler.
                final String result = response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    jsonObject.getInt("status");
                    JSONObject data=jsonObject.getJSONObject("data");
                    if(data!=null)
                    {
                        userName_remote=data.getString("username");
                        Log.e("username",userName_remote);
                        Message msg = Message.obtain();
                        msg.what = view;
                        myHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The channel is named after roomID and sent as a query parameter. The response must hold key
     * and APP_ID; if APP_ID ends up null or empty the screen finishes, otherwise message 2 starts
     * the engine on the main thread.
     */
    public void getChannelKey() {
        channelName = roomID;
        Log.e("channelName",channelName);
        GET_URL = "https://rtc.service.example:9999/app_id?channelName="+channelName;
        Request request = new Request.Builder()
                .get()
                .url(GET_URL)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "onFailure" + e);
                Log.e(LOG_TAG, "onFailure" + call.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing key or APP_ID throws JSONException before APP_ID is assigned, so
                    // the check below sees its earlier value, which is null unless set before.
                    channelKey = (String) jsonObject.get("key");
                    APP_ID=(String) jsonObject.get("APP_ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(APP_ID == null || APP_ID.isEmpty())
                {
                    finish();
                }else {
                    Log.e("APP_ID", APP_ID);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                    Log.e(LOG_TAG, "onResponse: " + result);
                }
            }
        });
    }
    /**
     * channelKey and APP_ID are written on an OkHttp thread in getChannelKey and read on the main
     * thread once message 2 arrives.
     */
    private String channelKey;
    private String signalingKey;
    private String APP_ID;
    private String GET_URL;
    private String channelName;
    private WebSocketChatClient chatclient;
    /**
     * Fetches a token for account and stores it with APP_ID; an empty or missing token finishes
     * the screen, otherwise message 0 is posted.
     */
    public void getSignKey(final String account) {
        Log.e("account",account);
        client=new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        String signKeyUrl="https://rtc.service.example:9999/token?uid="+account;
        final Request request=new Request.Builder().get().url(signKeyUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "onFailure" + e);
                Log.e(LOG_TAG, "onFailure" + call.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultSignKey = response.body().string();
                Log.e("getSignKey","ggg");
                try {
                    JSONObject jsonObject = new JSONObject(resultSignKey);
                    signalingKey=jsonObject.getString("token");
                    APP_ID=(String) jsonObject.get("APP_ID");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                if(signalingKey == null || signalingKey.isEmpty())
                {
                    finish();
                }else
                {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }
    public void close() {
        chatclient.close();
    }
    /**
     * Delegates to the socket client, which throws NotYetConnectedException when the socket is not
     * open, for example if a button is pressed before the handshake finishes.
     */
    public void sendMessage(String userinfo) throws NotYetConnectedException {
        chatclient.send(userinfo);
    }
    /**
     * connectBlocking waits for the handshake on this background thread, so onCreate is not
     * blocked; chatclient is assigned only here, so sendMessage and close depend on this thread
     * having run.
     */
    public void connect(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Turns on the library's debug logging globally, for every socket.
                WebSocketImpl.DEBUG = true;
                chatclient = null;
                try {
                    chatclient = new WebSocketChatClient(new URI(serverUri));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                try {
                    sslContext.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                try {
                    chatclient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Uses the RFC 6455 handshake draft and a socket from the platform's default SSLSocketFactory,
     * which the constructor opens at once to the URI host on port 9999.
     */
    class WebSocketChatClient extends WebSocketClient {
        public WebSocketChatClient(URI serverUri) {
            super(serverUri, new Draft_17());

            try {
                //这个用默认的
                setSocket(SSLSocketFactory.getDefault().createSocket(serverUri.getHost(), 9999));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * First message after the handshake announces the user with name, ids and room name; the
         * server's roomInfo reply then decides whether the call starts.
         */
        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Log.e(LOG_TAG, "onOpen: 连接成功" + "--Connected to " + serverUri);
            String userinfo="{\"event\":\"join\",\"username\":\""+userName_local+"\",\"userid\":\""+userID+"\",\"roomid\":\""+roomID+"\",\"adminid\":\""+isAdmin+"\",\"roomname\":\""+roomNAME+"\"}";
            sendMessage(userinfo);
        }
        /**
         * Runs on the library's reader thread, so view work is posted with runOnUiThread; a
         * message that lacks an expected field ends in a JSONException that is only printed.
         */
        @Override
        public void onMessage(String message) {
            Log.e("onMessage", message);
            //收到消息
            try {
                JSONObject jsonObject = new JSONObject(message);
                String event = jsonObject.getString("event");
                if (event.equals("roomInfo")) {
                    Log.e("roomInfo","ggg");
                    JSONArray roomInfo = jsonObject.getJSONArray("roomInfo");
                    // The size of roomInfo decides entry: with 3 or more entries the screen shows
                    // a toast and finishes, with exactly 2 the remote voice label is shown before
                    // the key request, and with 0 or 1 the key request starts directly. For
                    // example, a list of 2 leads to initOkhttp on the UI thread, then
                    // getChannelKey, then message 2 starting the engine.
                    if (roomInfo.length() >= 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AgoraActivity.this, "解答中，请稍后加入!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } else if (roomInfo.length() == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView_voice_remote.setVisibility(View.VISIBLE);
                                initOkhttp();
                            }
                        });
                    }else {
                        // initOkhttp only enqueues an asynchronous request, so calling it on this
                        // reader thread does not hold up message handling.
                        initOkhttp();
                    }
                } else if (event.equals("user_join")) {
                    Log.e("user_join","ggg");
                    // Reading state and userid makes a message that lacks either throw before the
                    // label is shown.
                    JSONObject user = jsonObject.getJSONObject("user");
                    user.getInt("state");
                    user.getString("userid");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_voice_remote.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // logout clears the remote view, then still falls through to the userid read
                    // below, so a logout message also needs a userid field.
                    if (event.equals("logout")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRemoteUserLeft();
                            }
                        });
                    }
                    final String userid = jsonObject.getString("userid");
                    // Events echoed back with the local userid are ignored.
                    if (!userid.equals(userID)) {
                        if (event.equals("video_on")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("video_on","video_on");
                                    // This already runs on the UI thread, so the runOnUiThread
                                    // inside setupRemoteVideo executes at once and the surface
                                    // exists before onRemoteUserVideoMuted looks for child 0.
                                    setupRemoteVideo(Integer.parseInt(userid));
                                    int remote_video_view_containerId= UZResourcesIDFinder.getResIdID("remote_video_view_container");
                                    container_remote= (FrameLayout)findViewById(remote_video_view_containerId);
                                    container_remote.setVisibility(View.VISIBLE);
                                    onRemoteUserVideoMuted(Integer.parseInt(userid), false);
                                }
                            });
                        } else if (event.equals("video_down")) {
                            // The first video_down from a peer also binds its renderer, so a peer
                            // who starts with video off still gets a tagged surface for later mute
                            // changes.
                            if(isFirstWeb==false)
                            {
                                setupRemoteVideo(Integer.parseInt(userid));
                                isFirstWeb=true;
                            }
                            // Blocks the reader thread for 500 ms, delaying this and any queued
                            // messages, before the mute is posted to the UI thread.
                            SystemClock.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("video_down","video_down");
                                    onRemoteUserVideoMuted(Integer.parseInt(userid), true);
                                }
                            });
                        }
                        if (event.equals("audio_on")) {

                        } else {
                            if (event.equals("audio_down")) {

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing and errors are only logged; nothing here reconnects the socket.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.e("onClose", reason + "i:" + code);
        }

        @Override
        public void onError(Exception ex) {
            Log.e("onError", ex.toString());
        }
    }

}
