/*
 * Bridges the Baidu push SDK's callbacks into the app. A successful bind marks PushManager2
 * initialized and records the push id and channel id. A pass-through message has its
 * custom_content field handed to the main thread and fed into AppMessageManager. Each callback
 * that does work first checks that the active push provider id is 1 and returns otherwise. The
 * registration is cached in both the UserInfo singleton and a private SharedPreferences file, and
 * both are written in the same step so they stay in step; the remaining SDK callbacks are empty.
 */
package com.obtezo.zuoyeshenqi.afanti.push.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceRegistrar;
import unnamed.AppMessageManager;
import unnamed.Log2;
import unnamed.PushManager2;
import unnamed.ServiceInitializer;

/**
 * Push message receiver
 */
public class ObtezoBaiduReceiver extends PushMessageReceiver {

    public static final String TAG = ObtezoBaiduReceiver.class.getSimpleName();
    private static final int MSG_CUSTOM_CONTENT = 1;

    /**
     * Bound to the main looper, so handlePushMessage runs on the UI thread even though onMessage
     * is called from the SDK's receiver context; messages with any other what value are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CUSTOM_CONTENT:
                    handlePushMessage((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * register and cache PushId and ChannelId
     */
    private void saveRegistration(Context context, String userId, String channelId) {
        // If either id is missing the bind result is unusable, so nothing is cached or uploaded.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                context.getResources().getString(R.string.sp_push), Context.MODE_PRIVATE);

        // Refills the in-memory values from preferences when UserInfo is empty, for example after
        // a process restart, so the comparison below sees the last stored pair rather than null
        // and does not upload again when nothing changed.
        if (TextUtils.isEmpty(UserInfo.getInstance().getPushId())) {
            UserInfo.getInstance().setPushId(
                    pref.getString(context.getResources().getString(R.string.baidu_push_id),
                            null));
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getPushChannel())) {
            UserInfo.getInstance().setPushChannel(
                    pref.getString(context.getResources().getString(R.string.baidu_channel_id),
                            null));
        }

        Log2.warn(TAG, "userid         = " + userId + " channelId         = " + channelId);
        Log2.warn(TAG, "userIdPrevious = " + UserInfo.getInstance().getPushId() +
                " channelIdPrevious = " + UserInfo.getInstance().getPushChannel());
        // Uploads when the user id, the push id or the channel id differs from what was last
        // stored. The -2 default means a first run with no stored uid always uploads, unless
        // getUserId2 itself returns -2. Only the channel id is passed to uploadPushInfo.
        if (UserInfo.getInstance().getUserId2() != pref.getInt("uid", -2) ||
                     !TextUtils.equals(userId, UserInfo.getInstance().getPushId()) ||
                     !TextUtils.equals(channelId, UserInfo.getInstance().getPushChannel())) {
            Log2.warn(TAG, "send a request.");
            DeviceRegistrar.uploadPushInfo(channelId, "baidu");

            // 保存数据
            UserInfo.getInstance().setPushChannel(channelId);
            UserInfo.getInstance().setPushId(userId);
            // Storing the uid lets a later bind detect a user switch even when the Baidu ids are
            // unchanged.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(context.getResources().getString(R.string.baidu_push_id),
                    userId);
            editor.putString(
                    context.getResources().getString(R.string.baidu_channel_id), channelId);
            editor.putInt("uid", UserInfo.getInstance().getUserId2());
            editor.apply();
        }
    }

    /**
     * Reached only through the handler, on the main thread; stores the body through
     * receiveRawMessage with true and -1, then flushes AppMessageManager's pending messages.
     */
    private void handlePushMessage(String body) {
        AppMessageManager.getInstance().receiveRawMessage(body, true, -1);
        AppMessageManager.getInstance().flushMessages();
    }

    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        if (PushManager2.getProvider().getProviderId() != 1) {
            Log2.warn(TAG, "onBind, provider is not baidu, ignore");
            return;
        }

        Log2.warn(TAG, "errorCode = " + errorCode + " userId=" + userId + " channelId = " + channelId);
        // A non-zero error code leaves the initialized flag and the cached ids untouched.
        if (errorCode == 0) {
            PushManager2.setInitialized(true);
            saveRegistration(context, userId, channelId);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        if (PushManager2.getProvider().getProviderId() != 1) {
            Log2.warn(TAG, "onMessage, provider is not baidu, ignore");
            return;
        }

        String messageString = "透传消息 message" + message + " customContentString=" + customContentString;

        Log2.debug(TAG, messageString);

        String customContent = "";
        // Only the message string is parsed; customContentString appears solely in the log line
        // above. A message without a custom_content key, or with a null value there, posts
        // nothing.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (!jsonObject.isNull("custom_content")) {
                    customContent = jsonObject.getString("custom_content");
                    Log2.debug(TAG, "got from message: " + customContent);
                    Message msg = handler.obtainMessage(MSG_CUSTOM_CONTENT);
                    msg.obj = customContent;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                ServiceInitializer.reportException(e);
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int i, List<String> list,
                          List<String> list1, String s) {
    }

    @Override
    public void onListTags(Context context, int i, List<String> list,
                           String s) {
    }
}
