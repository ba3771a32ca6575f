/*
 * Polls the server for flying info every five minutes once a bound client calls startLoading
 * through the binder. Each response body is passed to the registered callback, or null when the
 * request fails. The Timer is created on the first startLoading call and cancelled in onDestroy;
 * onStartCommand only logs. The callback is shared state: each startLoading call replaces it, and
 * the timer task reads it on every response.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.Log2;


/**
 * Receive flying information from server periodically.
 * 定时接收服务器的飞行信息。
 */
@Deprecated
public class FlyingInfoService extends Service {

    private final String TAG = getClass().getSimpleName();

    /**
     * 5 * 60 * 1000 = 300,000 ms between requests.
     */
    private static final int INTERVAL_MS = 5 * 60 * 1000; //Minutes
    /**
     * Set on the first startLoading call; later calls only swap the callback, so one timer runs
     * per service instance.
     */
    private boolean isRunning = false;

    private Timer timer;

    private FlyingInfoBinder binder = new FlyingInfoBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log2.debug(TAG, "on create.");
        super.onCreate();
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log2.debug(TAG, "on destroy.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log2.debug(TAG, "on start command ");
        return super.onStartCommand(intent, flags, startId);
    }

    public class FlyingInfoBinder extends Binder {
        /**
         * Fixed-rate scheduling with a delay of 0 makes the first request at once. The single
         * timerTask instance can be scheduled on a Timer only once, which the isRunning guard
         * respects.
         */
        public void startLoading(FlyingInfoCallback flyingInfoCallback) {
            Log2.debug("FlyingInfoService", "Timer load flying info .");
            callback = flyingInfoCallback;
            if (!isRunning) {
                isRunning = true;
                timer = new Timer();
                timer.scheduleAtFixedRate(timerTask, 0, INTERVAL_MS);
            } else {
                Log2.debug(TAG, "It is running.");
            }
        }
    }

    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Each tick posts the screen width as the resolution parameter to the flying-info path
            // on ObtezoUtils.sApiHost.
            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .setUrl(ObtezoUtils.sApiHost + "/post/get_flying_info/")
                    .post()
                    .addParam("resolution", String.valueOf(ObtezoUtils.getScreenWidth()))
                    .setListener(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (callback != null) {
                                callback.onInfo(response);
                            }
                        }
                    })
                    .setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Passing null lets the client tell a failed request apart from a
                            // response.
                            if (callback != null) {
                                callback.onInfo(null);
                            }
                        }
                    })
                    .build();
            HttpManager.getInstance().addRequest(request);

            Log2.debug(TAG, "Timer running.");
        }
    };

    /**
     * Null until startLoading is called; responses that arrive while it is null are dropped.
     */
    public FlyingInfoCallback callback;

    public interface FlyingInfoCallback {
        public void onInfo(String result);
    }
}
