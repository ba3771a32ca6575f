package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Handler;
import android.os.Message;

import com.android.volley.toolbox.RequestFuture;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.concurrent.TimeUnit;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;

/**
 * Sends one changed profile field to the server and reports the outcome to a screen's handler:
 * message what = the reply's status (0 = saved, {@link #NETWORK_ERROR} when no reply came),
 * obj = the server's message text (may be null).
 */
class ProfileUpdateThread extends Thread {
    static final int NETWORK_ERROR = -1;
    private static final long TIMEOUT_SECONDS = 30;

    private final String path;
    private final String key;
    private final String value;
    private final Handler handler;

    ProfileUpdateThread(String path, String key, String value, Handler handler) {
        this.path = path;
        this.key = key;
        this.value = value;
        this.handler = handler;
    }

    /** A profile field of {@link ObtezoUtils#API_CHANGE_USER_INFO}. */
    ProfileUpdateThread(String key, String value, Handler handler) {
        this(ObtezoUtils.API_CHANGE_USER_INFO, key, value, handler);
    }

    @Override
    public void run() {
        RequestFuture<String> future = RequestFuture.newFuture();
        HttpManager.getInstance().addRequest(new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .setPost()
                .setNeedLogin()
                .addParam(key, value)
                .setListener(future)
                .setErrorListener(future)
                .build());
        Message message;
        try {
            String reply = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            message = handler.obtainMessage(ResponseParser.getStatus(reply), ResponseParser.getMessage(reply));
        } catch (Exception e) {
            message = handler.obtainMessage(NETWORK_ERROR, "网络错误，请稍后再试");
        }
        handler.sendMessage(message);
    }

    /** The text to show for a failed message. */
    static String failureText(Message msg) {
        return msg.obj instanceof String && ((String) msg.obj).length() > 0 ? (String) msg.obj : "修改失败";
    }
}
