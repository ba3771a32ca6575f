/*
 * Stand-in for the Baidu Cloud Push SDK's PushManager (com.baidu.android.pushservice): starts push
 * for the app. There is no Baidu push server here, so starting registers nothing: no bind result
 * and no message ever arrives by itself. A test can play the SDK's part by sending the broadcasts
 * PushMessageReceiver describes.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushManager {
    private PushManager() {
    }

    /** Would bind this device to Baidu push (loginType 0 = by API key); nothing to bind to here. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
