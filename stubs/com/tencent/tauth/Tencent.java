/*
 * Stand-in for the QQ Connect SDK's Tencent entry class (com.tencent.tauth): QQ sign-in and
 * sharing to QQ / Qzone. There is no QQ service here, so sign-in and sharing never succeed by
 * themselves: each request answers its listener with an error. The session (token and open id)
 * is kept in memory per app id, so what one screen stores another screen sees.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    /** Request codes of the QQ app's answers to a sign-in, a QQ share and a Qzone share. */
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Extra of an answer Intent holding the JSON reply (e.g. access_token, expires_in, openid). */
    public static final String KEY_RESPONSE = "key_response";

    private static final int ERROR_UNAVAILABLE = -6;
    private static final Map<String, Tencent> instances = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance per app id. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /** QQ sign-in is not available here: the listener gets an error. Returns the error code. */
    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener, "QQ sign-in is not available in this build");
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "sharing to QQ is not available in this build");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "sharing to Qzone is not available in this build");
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "publishing to Qzone is not available in this build");
    }

    /**
     * Passes the QQ app's answer to the listener: RESULT_OK with a JSON reply in
     * {@link #KEY_RESPONSE} completes, RESULT_CANCELED cancels, anything else is an error.
     * Returns false, and calls nothing, for request codes that are not QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String reply = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || reply == null) {
            listener.onError(new UiError(resultCode, "no answer from QQ", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(reply));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad answer from QQ", reply));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Forgets the session. */
    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    /** Answers on the main thread, as the SDK does, whatever thread asked. */
    private static void fail(final IUiListener listener, final String message) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_UNAVAILABLE, message, null));
            }
        });
    }
}
