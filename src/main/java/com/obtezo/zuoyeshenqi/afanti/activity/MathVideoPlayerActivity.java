/*
 * Plays one video full screen from intent extras, backed by a NanoHTTPD server on localhost port
 * 8011 that answers each request by fetching a text code from keyUrl, transforming and
 * Base64-decoding it, and returning the bytes. onCreate reads the extras, configures the layout
 * and calls checkNetworkAndPlay, which loads at once on Wi-Fi, asks first on mobile data, and
 * shows a toast when offline. resumePlayback starts the server and restarts a paused player;
 * pausePlayback stops both. onResume and onPause drive these, noisy-audio broadcasts and permanent
 * focus loss also pause, and focus loss further queues a stop 30 seconds later that a resume or
 * destroy cancels.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.Code;
import com.obtezo.zuoyeshenqi.afanti.widget.FullscreenVideoLayout;
import com.obtezo.zuoyeshenqi.afanti.widget.FullscreenVideoView;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.Log2;
import unnamed.ToastUtil;
import unnamed.NetworkUtils;
import unnamed.Analytics;

public class MathVideoPlayerActivity extends BackActionBarActivity {
    private static final String TAG =  "MathVideoPlayerActivity";
    /**
     * Filled from the TITLE, URL, KEY_URL and DURATION intent extras; keyUrl is also read by the
     * proxy server on its own request thread.
     */
    private String title, url, keyUrl, duration;
    private LocalProxyServer proxyServer;
    private FullscreenVideoLayout videoLayout;
    private AudioNoisyReceiver noisyReceiver;
    private IntentFilter noisyFilter;
    private Dialog netStatusDialog;
    /**
     * Carries the delayed stop queued on audio focus loss; cleared in resumePlayback and onDestroy
     * so an old stop cannot fire later.
     */
    private final Handler stopPlayHandler = new Handler();

    /**
     * convert string to milliseconds
     * @param duration format : mm:ss
     * @return 0 if the string is empty or not in mm:ss form
     */
    private long parseDuration(String duration) {
        if (!TextUtils.isEmpty(duration)) {
            String[] time = duration.split(":");
            // Only exactly two parts are accepted, so "1:02:03" or "125" give 0.
            if (time != null && time.length == 2) {
                // Example: "03:25" gives (3 * 60 + 25) * 1000 = 205000 ms.
                return 1000 * (Long.valueOf(time[0].trim()) * 60 + Long.valueOf(time[1].trim()));
            }
        }
        return 0;
    }

    private void loadVideo() {
        // Both URLs must be present; if either is missing nothing is loaded and no message is
        // shown.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(keyUrl)) {
            Uri uri = Uri.parse(url);
            try {
                videoLayout.setVideoURI(uri);
            } catch (IOException e) {
                Log2.verbose(TAG, e + "");
            }
        }
    }

    private void checkNetworkAndPlay() {
        // A connection that is neither Wi-Fi nor mobile falls through without loading and without
        // a message.
        if (NetworkUtils.isConnected()) {
            if (NetworkUtils.isWifi()) {
                loadVideo();
            } else if (NetworkUtils.isMobile()) {
                // showNetStatusDialog builds a fresh dialog into netStatusDialog, so it must run
                // before show.
                showNetStatusDialog();
                netStatusDialog.show();
            }
        } else {
            ToastUtil.show("请检查网络");
        }
    }

    private void showNetStatusDialog() {
        netStatusDialog = new Dialog(this);
        netStatusDialog.setContentView(R.layout.dialog_net_status);
        ((TextView) netStatusDialog.findViewById(R.id.tv_disagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining mobile data closes the screen; agreeing below loads the video.
                netStatusDialog.dismiss();
                finish();
            }
        });
        ((TextView) netStatusDialog.findViewById(R.id.tv_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netStatusDialog.dismiss();
                loadVideo();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_math_video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so these window calls
        // precede super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕常亮
        super.onCreate(savedInstanceState);
        hideActionBar();
        title = getIntent().getStringExtra("TITLE");
        url = getIntent().getStringExtra("URL");
        keyUrl = getIntent().getStringExtra("KEY_URL");
        duration = getIntent().getStringExtra("DURATION");
        Log2.debug(TAG, "duration " + duration);
        // Hardware volume keys change the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        videoLayout = (FullscreenVideoLayout) findViewById(R.id.videoview);
        videoLayout.setActivity(this);
        videoLayout.setTitle(title);
        videoLayout.setShouldAutoplay(true);
        videoLayout.setDuration(parseDuration(duration));
        videoLayout.setLooping(false);
        videoLayout.setAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only permanent loss is handled; transient losses leave playback running.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    Log2.debug(TAG, "audio focus change.");
                    pausePlayback();
                    // Any earlier stop is removed first so only one 30-second stop is queued at a
                    // time.
                    stopPlayHandler.removeCallbacksAndMessages(null);
                    stopPlayHandler.postDelayed(videoLayout.getStopPlayRunnable(),
                            TimeUnit.SECONDS.toMillis(30));
                }
            }
        });
        // Created but not started here; resumePlayback starts it.
        proxyServer = new LocalProxyServer(8011);
        registerNoisyReceiver();
        checkNetworkAndPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending stops are dropped after destroy so none runs on the released player.
        stopPlayHandler.removeCallbacksAndMessages(null);
        if(videoLayout != null){
            videoLayout.release();
        }
    }

    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume, keeping the receiver active only
        // while the screen is in front.
        unregisterReceiver(noisyReceiver);
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        registerReceiver(noisyReceiver, noisyFilter);
        super.onResume();
        resumePlayback();
    }

    private void resumePlayback() {
        stopPlayHandler.removeCallbacksAndMessages(null);
        if (proxyServer != null) {
            try {
                // A start failure is swallowed, so the player is restarted even without the local
                // server.
                proxyServer.start();
            } catch (IOException e) {
                // ignore it;
            }
        }
        // Only a PAUSED player is restarted; other states are left as they are.
        if(videoLayout != null && videoLayout.getCurrentState() == FullscreenVideoView.State.PAUSED){
            videoLayout.start();
        }
    }

    private void pausePlayback() {
        if (proxyServer != null) {
            proxyServer.stop();
        }
        if(videoLayout != null && videoLayout.getCurrentState() == FullscreenVideoView.State.STARTED){
            videoLayout.pause();
        }
    }

    private void registerNoisyReceiver() {
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new AudioNoisyReceiver();
        registerReceiver(noisyReceiver, noisyFilter);
    }

    // fetches the key from keyUrl and serves it decoded to the player
    class LocalProxyServer extends NanoHTTPD {
        public LocalProxyServer(int port){
            // Binds to localhost only, so the server is reachable just from this device.
            super("localhost", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            byte[] bytes = null;
            RequestFuture<String> keyCode = RequestFuture.newFuture();
            HttpRequest request = new HttpRequest.Builder().setUrl(keyUrl).setMethod(0).setListener((com.android.volley.Response.Listener) keyCode).setErrorListener(keyCode).build();
            HttpManager.getInstance().addRequest((Request) request);
            try {
                String code = keyCode.get();
                Code c = new Code();
                bytes = Base64.decode(c.DD(code.trim()), Base64.DEFAULT);
                Analytics.onEvent("onion_math_play", MathVideoPlayerActivity.this);
            } catch (Exception e) {
                Log2.verbose(TAG, "error " + e);
            }
            return bytes == null ? newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "")
                    : newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(bytes), bytes.length);
        }
    }

    class AudioNoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //暂停播放
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Sent when audio output is about to switch to the speaker, such as on headphone
                // unplug; pausing also stops the proxy server.
                pausePlayback();
            }
        }
    }
}
