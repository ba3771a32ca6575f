/*
 * Handles Huawei HMS push callbacks. When a notification or one of its buttons is opened, the
 * payload under "pushMsg" is unwrapped and passed to AppMessageManager.dispatchMessage, and the
 * notification is cancelled by its id. A new token is uploaded through DeviceRegistrar with the
 * tag "huawei". The other overrides only call through to the superclass.
 */
package com.obtezo.zuoyeshenqi.afanti.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppMessageManager;
import unnamed.DeviceRegistrar;
import unnamed.Log2;

public class ObtezoHuaweiReceiver extends PushReceiver {
    private static final String TAG = "ObtezoHuaweiReceiver";

    /**
     * A payload that parses as a JSON array is replaced by its first element, so ["abc"] becomes
     * abc; any other string is dispatched unchanged after a debug log.
     */
    private void dispatchPushMessage(Context context, Bundle extras) {
        String msgObject = extras.getString("pushMsg");
        String content = msgObject;

        try {
            JSONArray jsonArray = new JSONArray(msgObject);
            content = jsonArray.getString(0);
        } catch (JSONException e) {
            Log2.debug(TAG, "onEvent msgContent is not a json array.");
        }
        AppMessageManager.getInstance().dispatchMessage(content, context);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            dispatchPushMessage(context, extras);
            // Zero is the default when the bundle carries no id, and then no notification is
            // cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Log2.debug(TAG, "token " + token);
        DeviceRegistrar.uploadPushInfo(token, "huawei");
    }
}
