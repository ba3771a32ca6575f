/*
 * Handles callbacks from the Frontia push SDK. onBind stores the bound user and channel ids in the
 * UserInfo singleton. When both the old and new ids are known and either one differs, it also
 * saves the new ids to a private preferences file and raises a static flag on ObtezoService.
 * onMessage parses a pass-through message as JSON and passes its custom_content string to
 * handleCustomMessage. That method either starts a UserPhotoTask for a photo URL or hands the
 * message straight to PushMessageHandler. The tag, unbind and notification callbacks do nothing.
 */
package com.obtezo.zuoyeshenqi.afanti.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.service.ObtezoService;
import com.obtezo.zuoyeshenqi.afanti.service.PushMessageHandler;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.utils.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtezoBaiduReceiver extends FrontiaPushMessageReceiver {

    public static final String TAG = ObtezoBaiduReceiver.class.getSimpleName();


    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        String pushId = UserInfo.getInstance().getPushId();
        String pushChannel = UserInfo.getInstance().getPushChannel();
        UserInfo.getInstance().setPushChannel(channelId);
        UserInfo.getInstance().setPushId(userId);

        AppLog.debug(TAG, responseString);
        // On the first bind (nothing stored yet) or when the callback passes a null, UserInfo is
        // still updated above, but nothing is written to preferences and ObtezoService is not
        // flagged.
        if (userId == null || channelId == null ||
                pushId == null || pushChannel == null) {
            return;
        }
        // Example: stored pushId "A" and channel "C", bind with userId "A" and channelId "D": the
        // second test is true, so both ids are saved and the flag is raised. If both match,
        // nothing is written.
        if (!userId.equals(pushId) || !pushChannel.equals(channelId)) {
            AppLog.debug(TAG, "push info changed");
            // Push info changed, save it and flag it for ObtezoService
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(
                            context.getResources().getString(R.string.sp_push),
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(context.getResources().getString(R.string.baidu_push_id), userId);
            editor.putString(context.getResources().getString(R.string.baidu_channel_id), channelId);
            // commit() writes synchronously, so the new ids are in preferences before the flag
            // below tells ObtezoService to read them.
            editor.commit();
            // This receiver only ever sets the flag to true; clearing it is left to whatever reads
            // it.
            ObtezoService.pushInfoChanged.set(true);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }



    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message" + message
                + " customContentString=" + customContentString;
        AppLog.debug(TAG, messageString);

        // A null or empty message is skipped silently, and a message that is not valid JSON is
        // only logged at the catch below.
        if (message != null && !message.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // isNull is true both when the key is missing and when it holds JSON null, so a
                // message without custom content ends here unhandled.
                if (!jsonObject.isNull("custom_content")) {
                    String customContent = jsonObject.getString("custom_content");
                    AppLog.debug("ObtezoBaiduReceiver", "got from message: " + customContent);
                    handleCustomMessage(customContent);
                }
            } catch (JSONException e) {
                AppLog.error("ObtezoBaiduReceiver", e.toString());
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

    /**
     * The custom content is parsed twice: the outer object must hold a message_content string,
     * which is itself parsed as JSON. reply_user_photo_url is checked before user_photo_url, so it
     * wins when both are present.
     */
    private void handleCustomMessage(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String innerString = jsonObject.getString("message_content");
            AppLog.info("message_content: *** ", innerString);
            JSONObject innerJson = new JSONObject(innerString);
            // 有可能有两个地方能取到图片URL
            if (innerJson.has("reply_user_photo_url")) {
                String userPhotoUrl = innerJson.getString("reply_user_photo_url");
                // The task gets the whole custom content string s, not the inner object, so each
                // branch passes on the same raw message text.
                UserPhotoTask pt = new UserPhotoTask(this, s);
                pt.execute(userPhotoUrl);
            } else if (innerJson.has("user_photo_url")) {
                String userPhotoUrl = innerJson.getString("user_photo_url");
                UserPhotoTask pt = new UserPhotoTask(this, s);
                pt.execute(userPhotoUrl);
            } else {
                AppLog.info("no user photo: ****** ", "NO");
                // With no photo URL the message is handled at once on this thread, with the
                // application context and null as the third argument.
                PushMessageHandler.getInstance().handleMessage(s, LeshangxueApplication.getContext(), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

 }
