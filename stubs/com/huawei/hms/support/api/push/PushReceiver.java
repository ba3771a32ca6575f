/*
 * Stand-in for the HMS 2.x SDK's PushReceiver (com.huawei.hms.support.api.push): the base of the
 * app's Huawei push receiver. It turns the push broadcasts below into the callbacks the app
 * overrides; each callback does nothing unless overridden. Without HMS nothing sends them by
 * itself; a test can.
 *
 *   ACTION_TOKEN, extra "device_token" (String): onToken
 *   ACTION_MESSAGE, extras "msg_data" (byte[]) and "device_token": onPushMsg(context, msg, extras)
 *   ACTION_CLICK, extra "event" (an Event name, default NOTIFICATION_OPENED): onEvent(context, event, extras)
 *   ACTION_PUSH_STATE, extra "push_state" (boolean): onPushState
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    /** What the user did with a push notification. */
    public enum Event {
        /** The notification itself was tapped. */
        NOTIFICATION_OPENED,
        /** A button of the notification was tapped. */
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("device_token"));
        } else if (ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_CLICK.equals(action)) {
            Event event = Event.NOTIFICATION_OPENED;
            String name = extras.getString("event");
            if (Event.NOTIFICATION_CLICK_BTN.name().equals(name)) {
                event = Event.NOTIFICATION_CLICK_BTN;
            }
            onEvent(context, event, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }

    /** This device's push token arrived. */
    public void onToken(Context context, String token) {
    }

    /** A pass-through message arrived. */
    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    /** A pass-through message arrived; by default passed on with its token. Returns whether it was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle.getString("device_token"));
        return true;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    /** Whether push is connected. */
    public void onPushState(Context context, boolean pushState) {
    }
}
