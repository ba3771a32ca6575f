/*
 * Checks the server for an app update and, when one is offered, stores its details and asks
 * UpdateManager to download it. Each start command posts a single DownloadTask to a main-looper
 * handler unless one is already pending, as tracked by isScheduled. The task contacts the server
 * only between START_HOUR and END_HOUR. A failed request re-posts the same task after
 * RETRY_DELAY_MS, while a response clears isScheduled and goes to handleServerResponse. A forced
 * update writes its dialog fields and internal_version into "download_sp", and a
 * CancelDownloadEvent from EventBus removes any pending task.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiClient;
import unnamed.CancelDownloadEvent;
import unnamed.Log2;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.UpdateManager;

/**
 * 定时从服务器获取更新信息，并决定是否下载新版本app
 */
public class DownLoadService extends Service {

    public static final int START_HOUR = 0;
    public static final int END_HOUR = 5;
    public static final int ALT_START_HOUR = 2;
    public static final int ALT_END_HOUR = 6;

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
     */
    public static final int MAX_CACHE_AGE_MS = 3 * 24 * 60 * 60 * 1000; //days

    /**
     * Ten minutes, the delay before retrying after a failed request.
     */
    public static final int RETRY_DELAY_MS = 10 * 60 * 1000;

    private Handler handler;
    /**
     * Prevents posting a second task. It is cleared whenever the pending task is removed or a
     * response arrives, so the next onStartCommand can post again.
     */
    private boolean isScheduled = false;

    Context context;
    DownloadTask downloadTask;

    public DownLoadService() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and unregistering in onDestroy tie the event subscription to the
        // service's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CancelDownloadEvent event) {
        // Removing the callback does not stop a request already in flight; its response still runs
        // handleServerResponse.
        if (handler != null && downloadTask != null) {
            handler.removeCallbacks(downloadTask);
            isScheduled = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        scheduleDownload(intent);

        // START_STICKY_COMPATIBILITY asks the system to restart the service after it is killed,
        // without guaranteeing that onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    public void scheduleDownload(Intent intent) {
        Log2.debug("DownloadService", "DownloadService:" + isScheduled);
        if (!isScheduled) {
            Log2.debug("DownloadService", "downLoadTimer begin schedule");
            // The new task replaces the old reference, so later removeCallbacks calls target only
            // this one.
            downloadTask = new DownloadTask();
            handler.post(downloadTask);
            isScheduled = true;
        }
    }

    /**
     * runnable只用于Handler来post 和 cancel，单纯就做复用 而已
     */
    class DownloadTask implements Runnable {

        @Override
        public void run() {
            Log2.debug("DownLoadService", "run downloadTimerTask before time check");
            Log2.debug("DownLoadService", "current time:" + new Date());
            //每天0点-5点才会进行更新的判断
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The window is half-open: hours 0 through 4 qualify, so a run at 04:59 makes a
            // request and one at 05:00 does not.
            if (hour >= START_HOUR && hour < END_HOUR) {
                Log2.debug("DownLoadService", "run downloadTask");
                //请求更新
                ApiClient.getInstance().request(new ResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Retries happen only on error, and each retry re-checks the hour window,
                        // so failures that run past 05:00 end the cycle.
                        handler.postDelayed(DownloadTask.this, RETRY_DELAY_MS);
                    }

                    @Override
                    public void onResponse(String response) {
                        isScheduled = false;
                        handleServerResponse(response);
                    }
                });
            } else {//超出指定时间暂停download service
                // Outside the window the task is not re-posted, so nothing runs until another
                // start command posts a new task.
                if (handler != null) {
                    Log2.debug("DownloadService", "downLoadTimer cancel because not the right time");
                    handler.removeCallbacks(this);
                    isScheduled = false;
                }
            }
        }
    }

    private void handleServerResponse(String response) {
        if (response != null) {
            try {
                // Expects a two-element array. Element 0 is a result code checked by
                // ResponseParser.checkResult, and processing continues only when that returns 0.
                // Element 1 is a JSON object string holding the update fields.
                JSONArray jsonArray = new JSONArray(response);

                String error = jsonArray.getString(0);
                if (ResponseParser.checkResult(error) == 0) {
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(1));
                    int needUpdate = jsonObject.optInt("update");
                    int active = jsonObject.optInt("front_or_back");
                    // Both conditions must hold: update equals 1 and front_or_back is non-zero. A
                    // missing key reads as 0 through optInt, so the update is skipped.
                    if (needUpdate == 1 && active != 0) {
                        String updateUrl = jsonObject.getString("update_url");
                        String version = jsonObject.getString("version");
                        String message = jsonObject.getString("message_content");
                        String title = jsonObject.getString("message_title");
                        String timeStr = jsonObject.getString("time");
                        int internalVersion = jsonObject.optInt("internal_version", 0);

                        SharedPreferences sp = getSharedPreferences("download_sp", MODE_PRIVATE);
                        // A missing need_confirm key throws JSONException here, which lands in the
                        // catch below.
                        if (jsonObject.getInt("need_confirm") == 0) {//强制更新
                            // Stores what is needed to show the forced-update dialog later. front
                            // is true for any front_or_back value other than 1, so 2 stores true
                            // and 1 stores false.
                            sp.edit()
                                    .putBoolean("force", true)
                                    .putString("dialog_title", title)
                                    .putString("dialog_content", message)
                                    .putString("btn_string", jsonObject.optString("button_content"))
                                    .putString("img_url", jsonObject.optString("update_image_url", ""))
                                    .putString("apk_url", updateUrl)
                                    .putString("version", version)
                                    .putBoolean("front", active != 1)
                                    .putInt("internal_version", internalVersion)
                                    .apply();
                        } else {//不强制更新
                            sp.edit()
                                    .putBoolean("force", false)
                                    .apply();
                        }
                        // notice UpdateManager to start download
                        UpdateManager updateManager = UpdateManager.getInstance();
                        // The version, message and download URL from this response are handed to
                        // UpdateManager before startDownload is called.
                        updateManager.setVersion(version, internalVersion);
                        updateManager.setMessage(timeStr, title, message);
                        updateManager.setDownloadUrl(updateUrl);
                        int status = updateManager.startDownload(3, updateUrl);
                        // Any other status leaves the task not re-posted.
                        if (status == 2
                                || status == 1) {//本次下载完成
                            if (handler != null && downloadTask != null) {//cancel scheduled download task.
                                Log2.debug("DownloadService", "downLoadTimer cancel because download finished json error");
                                handler.removeCallbacks(downloadTask);
                                isScheduled = false;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response removes any pending task and clears isScheduled, so a later
                // start command can schedule afresh.
                if (handler != null && downloadTask != null) {//cancel scheduled download task.
                    Log2.debug("DownloadService", "downLoadTimer cancel because download finished json error");
                    handler.removeCallbacks(downloadTask);
                    isScheduled = false;
                }
            }
        }
    }
}
