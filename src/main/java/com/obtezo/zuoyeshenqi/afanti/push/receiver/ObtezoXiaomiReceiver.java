/*
 * Handles Xiaomi MiPush callbacks. A clicked notification's content goes to
 * AppMessageManager.dispatchMessage, and a successful registration uploads the registration id
 * through DeviceRegistrar with the tag "xiaomi". Arrival is only logged, and the pass-through and
 * plain message callbacks do nothing beyond the superclass.
 */
package com.obtezo.zuoyeshenqi.afanti.push.receiver;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import unnamed.AppMessageManager;
import unnamed.DeviceRegistrar;
import unnamed.Log2;

/**
 * 接收小米推送SDK消息的Receiver，继承自{@link PushMessageReceiver}
 *
 */
public class ObtezoXiaomiReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        Log2.debug("mipush", "3 MiPush message arrived content: " + message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        AppMessageManager.getInstance().dispatchMessage(message.getContent(), context);
    }

    @Override
    public void onReceiveMessage(final Context context, final MiPushMessage message) {
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
        if (message != null) {
            List<String> args = message.getCommandArguments();
            // The registration id is the first command argument; it is null when the argument list
            // is null or empty, and that null is still uploaded on a 0 result code.
            String regId = args != null && args.size() > 0 ? args.get(0) : null;
            // Only a result code of 0 uploads; any other code, or a null message, is ignored
            // without logging.
            if (message.getResultCode() == 0) {
                DeviceRegistrar.uploadPushInfo(regId, "xiaomi");
                Log2.debug("mipush", "3 MiPush RegId: " + regId);
            }
        }
    }
}
