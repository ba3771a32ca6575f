/*
 * Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk): the base of
 * the app's Xiaomi push receiver. It turns the push broadcasts below into the callbacks the app
 * overrides; each callback does nothing unless overridden. Nothing sends them by itself here
 * (no MiPush server); a test can.
 *
 *   ACTION_RECEIVE_MESSAGE, extra KEY_MESSAGE (MiPushMessage): onNotificationMessageClicked when
 *       the message was shown as a notification, else onReceivePassThroughMessage
 *   ACTION_RECEIVE_MESSAGE, extra KEY_COMMAND (MiPushCommandMessage "register"): onReceiveRegisterResult
 *   ACTION_MESSAGE_ARRIVED, extra KEY_MESSAGE: onNotificationMessageArrived
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            if (message != null) {
                onNotificationMessageArrived(context, message);
            }
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
            if (message != null && message.isNotified()) {
                onNotificationMessageClicked(context, message);
            } else if (message != null) {
                onReceivePassThroughMessage(context, message);
            } else if (command != null && MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
    }

    /** A message passed straight to the app, without a notification. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** The user tapped the notification of this message. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** This message was shown as a notification. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The SDK's older catch-all callback; this stand-in routes messages to the callbacks above instead. */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    /** Result of registerPush; the registration id is the first command argument. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
