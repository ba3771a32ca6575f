/*
 * Stand-in for the Baidu app store update SDK's AIUpdateSDK (com.baidu.aiupdatesdk): asks the
 * Baidu store whether a newer version of the app exists. There is no store service here, so the
 * check always finds no update: the callback gets null, on the main thread.
 */
package com.baidu.aiupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AIUpdateSDK {
    private AIUpdateSDK() {
    }

    public static void updateCheck(Context context, final CheckUpdateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null);
            }
        });
    }
}
