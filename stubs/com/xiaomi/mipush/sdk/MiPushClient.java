/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk): registers the app
 * for Xiaomi push. There is no MiPush server here, so registering does nothing by itself: no
 * register result and no message ever arrives unless a test sends the broadcasts
 * PushMessageReceiver describes.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    /** Command name of a registration result. */
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    /** Would register this device with the app's MiPush id and key; no server to register with. */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** Would stop MiPush for this app; nothing is running. */
    public static void unregisterPush(Context context) {
    }
}
