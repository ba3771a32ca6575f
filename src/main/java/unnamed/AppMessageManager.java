/*
 * Turns pushed JSON messages into stored records, in-app broadcasts and queued notifications.
 * receiveMessage parses the envelope into a MessagePacket, acknowledges it, and saves it unless it
 * is shown directly, filtered out or meant for another user. It then routes the packet by type to
 * a process method. Most of those methods fill the shared pendingMessage, store a notification row
 * and append the item to the static messages queue. flushMessages later shows the queue,
 * collapsing more than ten entries into one unread-count summary, and then empties it. getInstance
 * must run first, since it creates the queue that receiveMessage and flushMessages use.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessageManager {
    /**
     * Notification entry waiting for flushMessages. content starts as an empty string so
     * receiveMessage can put image or audio markers in first, before a process method appends its
     * text. A value of -1 in type or in either id means unset.
     */
    static class MessageItem {
        String photoUrl = null;
        int type = -1;
        String title = null;
        String content = "";

        public String userName = "";
        public long postId = -1;
        public long targetUserId = -1;
    }

    static private AppMessageManager instance;
    private static final String TAG = "AppMessageManager";
    /**
     * Guards the lazy creation of both the singleton and the queue in getInstance, and the clear
     * in reset; the other methods touch messages without it.
     */
    private static final Object LOCK = new Object();
    /**
     * Replaced by a fresh item at the start of each receiveMessage call. The process method for
     * the packet fills it and adds it to messages, so it only has meaning within one call.
     */
    private MessageItem pendingMessage;
    /**
     * Static queue of items waiting for flushMessages. Only getInstance creates it, so it is null
     * until that has run.
     */
    private static ArrayList<MessageItem> messages;
    /**
     * Above this many queued items flushMessages shows one summary instead of each item; exactly
     * 10 items are still shown one by one.
     */
    private static final int MAX_MESSAGE_COUNT = 10;

    public static AppMessageManager getInstance() {
        // The queue and the instance are both created under LOCK, so concurrent first calls share
        // one instance and one list.
        synchronized (LOCK) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            if (instance == null) {
                instance = new AppMessageManager();
            }
            return instance;
        }
    }

    /** Drops the notifications queued for the next flushMessages. */
    public void reset() {
        synchronized (LOCK) {
            // The null check lets reset run even before getInstance has created the queue.
            if (messages != null) {
                messages.clear();
            }
        }
    }

    /**
     * Handles system packets of types 1, 11 and 12. Only a need_to_enter_message_center value of 1
     * queues a notification; the popup image prefetch and the config flag happen either way. A
     * missing title, content or flag throws and is logged, so nothing is stored or queued.
     */
    private void processSystemMessage(MessagePacket messagePacket, Context context, boolean sendLocal) {
        String receivedContent = messagePacket.getContent();
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            int type = jsonObject.getInt("need_to_enter_message_center");
            // Sets an app-wide config flag when target_activity_id is 35 and commits it
            // immediately.
            if(jsonObject.has("target_activity_id") && jsonObject.getInt("target_activity_id") == 35){  //如果是白板新增精品课
                ConfigManager2.getInstance().putInt("whiteborad_has_quality_course", 1).commit();
            }
            // Stays 0 when post_id is absent, and that 0 is what both the queued item and the
            // stored notification carry.
            Long postId = 0L;
            if (jsonObject.has("post_id")) {
                postId = jsonObject.getLong("post_id");
            }
            // getJSONObject throws when popup_image is not an object, which skips everything after
            // it, including the queuing.
            if (jsonObject.has("popup_image")) {
                JSONObject popup_image = jsonObject.getJSONObject("popup_image");
                if (popup_image != null) {
                    String imageUrl = popup_image.optString("image_url");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageDownloader.downloadImage(imageUrl);
                    }
                }
            }

            if (type == 1) {

                pendingMessage.title = title;

                // The packet type picks both the item type and the stored notification type: 12
                // gives 7 and 45, 11 gives 6 and 44, and anything else, such as type 1, gives 1
                // and 26.
                int notificationType = 26;
                if (messagePacket.getType() == 12) {
                    pendingMessage.type = 7;
                    notificationType = 45;
                } else if (messagePacket.getType() == 11) {
                    pendingMessage.type = 6;
                    notificationType = 44;
                } else {
                    pendingMessage.type = 1;
                }

                DatabaseHelper.getInstance().addNotification(pendingMessage.type, postId, -1L, "", title, content, notificationType);
                // Appending keeps any image or audio marker that receiveMessage already placed in
                // content.
                pendingMessage.content = pendingMessage.content + content;
                pendingMessage.postId = postId;
                messages.add(pendingMessage);
            }

        } catch (Exception e) {
            Log2.verbose(TAG, "processSystemMsg: " + e.toString());
        }
    }

    /**
     * Handles type 9 notices. It stores a type-1 notification with no post and queues the item
     * with postId -1, so showMessage takes the generic branch. A missing title or content throws a
     * JSONException; the trace is printed and nothing is queued.
     */
    private void processNotice(String receivedContent, Context context, boolean sendLocal) {
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            DatabaseHelper.getInstance().addNotification(1, -1L, -1L, "", title, content, 26);

            pendingMessage.type = 1;
            pendingMessage.title = title;
            pendingMessage.content = pendingMessage.content + content;
            pendingMessage.postId = -1;
            messages.add(pendingMessage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles type 3, a new reply to a post. When someone else replied, it saves the built Post,
     * stores and queues a notification, dispatches a PostReplyMessage and broadcasts. When the
     * user replied to themselves, it deletes the stored packet instead. It returns the post id, or
     * 0 if any required field is missing.
     */
    private long processPostReply(MessagePacket messagePacket, DatabaseHelper db, Intent intent, Context context, boolean sendLocal) {
        long postId = 0;
        try {
            String receivedContent = messagePacket.getContent();
            JSONObject jsonObject = new JSONObject(receivedContent);
            Post newPost = new Post();
            postId = jsonObject.getLong("post_id");
            int replyUserID = jsonObject.getInt("reply_user_id");
            if(jsonObject.has("shared_url")) {
                newPost.setShared_url(jsonObject.getString("shared_url"));
            }else{
                newPost.setShared_url("");
            }
            newPost.setPostId(postId);
            newPost.setQuestionThumbUrl(jsonObject.getString("thumbnail_url"));
            newPost.setPhotoUrl(jsonObject.getString("photo_url"));
            newPost.setQuestionInformation(jsonObject.getString("post_title"));
            newPost.setRewards(jsonObject.getInt("reward"));
            int replyCount = jsonObject.getInt("comment_num");
            newPost.setReplysCount(replyCount);
            // This extra only leaves the app inside the intent that receiveMessage broadcasts, and
            // that happens only when this method returns a non-zero id.
            intent.putExtra("COMMENT_NUM", replyCount);
            newPost.setPostStatus(6);
            // A server status of 0 marks the post solved; any other value keeps the status set by
            // setPostStatus(6).
            int resolveStatus = jsonObject.getInt("status");
            if (resolveStatus == 0) {
                newPost.getPostStatus().markThisQuestionAsSolved();
            }
            // 如果不是回复自己，在message中添加，然后监听处理，如果是回复自己那只更新问题的评论数量，不用向message中添加
            if (replyUserID != UserInfo.getInstance().userID) {
                String notificationTitle;
                String notificationContent;
                if (jsonObject.has("comment_content") &&
                        jsonObject.has("reply_user_name")) {
                    notificationContent = jsonObject.getString("comment_content");
                    notificationTitle = jsonObject.getString("reply_user_name");
                    // userName is set only when both keys are present. Otherwise it stays empty,
                    // and the stored notification has no name and the fallback title.
                    pendingMessage.userName = notificationTitle;
                } else {
                    notificationContent = "有人回复了您";
                    notificationTitle = "有人回复了您";
                }
                String photoUrlOfUser = jsonObject.optString("reply_user_photo_url", "");
                // target maps to a notification type: 1 gives 36, 2 gives 18, and any other value
                // or an absent key gives 0. processReplyToReply and processAccepted use the same
                // mapping.
                int target = jsonObject.optInt("target", 0);
                int notificationType = 0;
                switch (target) {
                    case 1:
                        notificationType = 36;
                        break;
                    case 2:
                        notificationType = 18;
                        break;
                    default:
                        break;
                }

                // The stored content is any marker already in pendingMessage.content plus the
                // reply text, the same body that is queued below.
                DatabaseHelper.getInstance().addPostNotification(0, postId, replyUserID, pendingMessage.userName, photoUrlOfUser, notificationTitle, pendingMessage.content + notificationContent, notificationType);
                pendingMessage.type = 0;
                pendingMessage.title = notificationTitle;
                pendingMessage.content = pendingMessage.content + notificationContent;
                pendingMessage.postId = postId;
                pendingMessage.targetUserId = replyUserID;
                messages.add(pendingMessage);

                db.savePost(newPost, null, 2);

                MessageUtil.getInstance().dispatch(new PostReplyMessage(messagePacket),true);

                sendNewMessageBroadcast(context);

            } else {
                // For the user's own reply, the packet is removed from the message store by its
                // message id, so it is not kept as a message.
                ArrayList<Long> array = new ArrayList<>();
                array.add(messagePacket.getMessageId());
                db.removeMessages(array);
            }
            // This runs on both branches, so the cached reply count also updates for the user's
            // own replies.
            db.updateReplyCount(postId, replyCount);
        } catch (Exception e) {
            Log2.verbose(TAG, "processPostReply: " + e.toString());
            // Any failure, even one after the item was queued, gives 0, so receiveMessage sends no
            // post broadcast.
            postId = 0;
        }
        return postId;

    }

    /**
     * Handles type 4, a reply to a reply; the post id comes from the payload's post_id. The
     * notification is stored and queued before the cached post is looked up. So a post missing
     * from the database still produces a notification, but the method then returns 0.
     */
    private long processReplyToReply(long postId, String receivedContent, DatabaseHelper db, Context context, boolean isClick) {
        long pId = 0;
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            pId = jsonObject.getLong("post_id");
            // The flag is reset first, so it changes even if a later step fails.
            db.updatePostFlag(pId, 0);
            String newReplyContent;
            String newReplyUser;
            if (jsonObject.has("reply_content") &&
                    jsonObject.has("reply_user_name")) {
                newReplyContent = jsonObject.getString("reply_content");
                newReplyUser = jsonObject.getString("reply_user_name");
                // The recorded userName is the current user's own name; the replier's name goes
                // into the title.
                pendingMessage.userName = UserInfo.getInstance().getUserName();
            } else {
                newReplyContent = "有人回复了您";
                newReplyUser = "有人回复了您";
            }

            int notificationType = 0;
            int target = jsonObject.optInt("target", 0);
            switch (target) {
                case 1:
                    notificationType = 36;
                    break;
                case 2:
                    notificationType = 18;
                    break;
                default:
                    break;
            }

            // The notification is stored under the current user's id, name and icon; the replier
            // appears only in the title.
            DatabaseHelper.getInstance().addPostNotification(0, pId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserName(), UserInfo.getInstance().getIconUrl(), newReplyUser, pendingMessage.content + newReplyContent, notificationType);
            pendingMessage.type = 0;
            pendingMessage.title = newReplyUser;
            pendingMessage.content = pendingMessage.content + newReplyContent;
            pendingMessage.postId = pId;
            pendingMessage.targetUserId = UserInfo.getInstance().getUserId();
            messages.add(pendingMessage);

            Post post = db.getPost(pId);
            if (post == null) {
                Log2.verbose(TAG, "processReplyToReply, error: post is null");
                pId = 0;
            } else {
                int newReplyCount = jsonObject.getInt("comment_num");
                post.setReplysCount(newReplyCount);
                // The local resolve status is the server status plus one: for example, a server
                // status of 0 is stored as 1. processAccepted and processReplyToRepliedPost use
                // the same offset.
                int newQuestionStatus = jsonObject.getInt("status") + 1;
                post.setResolveStatus(newQuestionStatus);
                db.updatePost(post);
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "processReplyToReply: " + e.toString());
            pId = 0;
        }
        return pId;
    }

    /**
     * Handles type 5, the user's answer being accepted. The notification is stored and queued even
     * when the post is not cached. The method returns 0 in that case and on any parse failure.
     */
    private long processAccepted(long postId, String receivedContent, DatabaseHelper db, Context context, boolean isClick) {
        long pId = 0;
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            pId = jsonObject.getLong("post_id");
            db.updatePostFlag(pId, 0);
            Post post = db.getPost(pId);
            // Without reply_user_name the title falls back to one fixed text, while userName below
            // falls back to a different one.
            String replyUserName = jsonObject.optString("reply_user_name", "您的回答被采纳了");
            int target = jsonObject.optInt("target", 0);
            int notificationType = 0;
            switch (target) {
                case 1:
                    notificationType = 36;
                    break;
                case 2:
                    notificationType = 18;
                    break;
                default:
                    break;
            }
            DatabaseHelper.getInstance().addPostNotification(0, pId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserName(), UserInfo.getInstance().getIconUrl(), replyUserName, "采纳了您的回答", notificationType);
            pendingMessage.type = 0;
            pendingMessage.title = replyUserName;
            pendingMessage.content = pendingMessage.content + "采纳了您的回答";
            pendingMessage.postId = pId;
            pendingMessage.userName = jsonObject.optString("reply_user_name", "有人");
            pendingMessage.targetUserId = UserInfo.getInstance().getUserId();
            messages.add(pendingMessage);
            if (post == null) {
                Log2.verbose(TAG, "processAccepted, error: post is null");
                pId = 0;
            } else {
                // A missing comment_num or status throws after the item was queued, so the item
                // stays in messages but the method returns 0.
                int newReplyCount = jsonObject.getInt("comment_num");
                post.setReplysCount(newReplyCount);
                int newQuestionStatus = jsonObject.getInt("status") + 1;
                post.setResolveStatus(newQuestionStatus);
                db.updatePost(post);
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "processAccept: " + e.toString());
            pId = 0;
        }
        return pId;
    }
    /**
     * Handles type 7, a new follower. It needs user_name, which becomes the title with a fixed
     * suffix. It stores a type-8 notification without post or user ids and queues the item with
     * postId -1.
     */
    private void processFollowed(long postId, String receivedContent, Context context, boolean isClick) {
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            String notificationTitle = jsonObject.getString("user_name")+"关注了你";
            DatabaseHelper.getInstance().addNotification(8, -1, -1, "", notificationTitle, "有人关注了你", 24);

            pendingMessage.type = 8;
            pendingMessage.title = notificationTitle;
            pendingMessage.content = pendingMessage.content + "有人关注了你";
            pendingMessage.postId = -1L;

            messages.add(pendingMessage);

        } catch (Exception e) {
            Log2.verbose(TAG, "processFollowed, error: " + e.toString());
        }
    }

    /**
     * Only hides a task red point; nothing is stored or queued. Task types below 1000 hide the
     * novice point at once. Other task types hide the daily point only when the message was sent
     * today.
     */
    private void processNewTaskCompleted(String receivedContent, Context context, boolean isClick, long sentTime) {
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            int taskType = jsonObject.getInt("task_type");
            if (taskType < 1000) {
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_NOVICE").setVisible(false);

            } else {
                // 发送时间以秒计
                int currentDay = (int) (sentTime / 86400L);
                // Seconds and milliseconds are each divided by one day, giving UTC day counts. For
                // example, a sentTime of 172800 is day 2, and a currentTimeMillis of 200000000 is
                // also day 2, so the point hides.
                int today = (int) (System.currentTimeMillis() / 86400000L);
                if (today == currentDay) {
                    RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_DAILY").setVisible(false);
                }
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "processHasNewTaskCompleted, error: " + e.toString());
        }
    }

    /**
     * Handles type 6 by refreshing a cached post's thumbnail, photo, title, reward, reply count
     * and resolve status (server status plus one). Every field is read before the post is checked,
     * so a missing field aborts even for an uncached post. An uncached post is skipped without
     * logging, and nothing is queued.
     */
    private void processReplyToRepliedPost(String receivedContent, DatabaseHelper db, Context context, boolean isClick) {
        try {
            JSONObject jsonObject = new JSONObject(receivedContent);
            long postId = jsonObject.getLong("post_id");
            Post newPost = db.getPost(postId);
            String thumbUrl = jsonObject.getString("thumbnail_url");
            String photoUrl = jsonObject.getString("photo_url");
            String titleInformation = jsonObject.getString("post_title");
            int rewards = jsonObject.getInt("reward");
            int replyCount = jsonObject.getInt("comment_num");
            int questionStatus = jsonObject.getInt("status");
            if (newPost != null) {
                newPost.setQuestionThumbUrl(thumbUrl);
                newPost.setPhotoUrl(photoUrl);
                newPost.setQuestionInformation(titleInformation);
                newPost.setRewards(rewards);
                newPost.setReplysCount(replyCount);
                newPost.setResolveStatus(questionStatus + 1);
                db.updatePost(newPost);
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "processReplyToRepliedPost, error: " + e.toString());
        }
    }
    /**
     * Returns false for type 3 or 4 packets whose reply_user_id is the current user, and true
     * otherwise. Only types 3 and 4 are parsed. For example, a type 3 payload without
     * reply_user_id throws and also returns false, while a type 7 payload is never parsed and
     * returns true.
     */
    private boolean filterMessage(MessagePacket msg){
        try{
            if((msg.getType() == 3 && new JSONObject(msg.getContent()).getInt("reply_user_id") == UserInfo.getInstance().userID) || (msg.getType() == 4 && new JSONObject(msg.getContent()).getInt("reply_user_id") == UserInfo.getInstance().userID)){
                return false;
            }else {
                return true;
            }
        }catch (Exception e){
            Log2.debug("filterMessage", "error, "+e);
        }
        return false;
    }

    private void sendNewMessageBroadcast(Context context) {
        Intent broadcast = new Intent("MESSAGEUTIL_HAS_NEW_MESSAGE");
        // Sent through LocalBroadcastManager, so only receivers in this app process get it; it
        // carries no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Acknowledges the message to the server, passing the push type as mode. The outcome is only
     * logged, and there is no retry on error.
     */
    private void markMessageReceived(final long messageID, final int mode) {
        ApiClient.getInstance().sendMessageReceived(messageID, mode, new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log2.verbose(AppMessageManager.class.getSimpleName(), "markReceiveMessage request ERROR");
            }

            @Override
            public void onResponse(String response) {
                Log2.debug("send_feedback_msg_recieve", "res:" + response);

            }
        });
    }

    /**
     * Entry point for a raw push. The envelope holds message_type, an optional
     * message_type_compat, message_id, message_sent_time, push_type, an optional
     * message_target_id, and message_content, which is itself a JSON string. Errors in the inner
     * block are logged and the database is closed in finally; the outer catch covers setup
     * failures.
     */
    public void receiveMessage(Context context, String receivedContent, boolean sendLocal, int pushType) {
        try {
            // A pushType of 0 or 1 saves the message with broadcast flag 1; any other value saves
            // 0.
            boolean isBroadCast = pushType == 0 || pushType == 1;
            // A new item for each call; whichever process method runs below writes into this one
            // object.
            pendingMessage = new MessageItem();

            Intent intent = new Intent();

            long postId = 0;

            if (context == null) {
                // A null context, as receiveRawMessage passes, falls back to the application
                // context.
                context = LeshangxueApplication.getGlobalContext();
            }
            DatabaseHelper db = DatabaseHelper.getInstance(context, "video_storage", UserInfo.getInstance().userID);


            try {

                MessagePacket messagePacket;
                long messageSentTime;
                long messageId;
                int messageType;
                int messageTypeCompact;

                int displayType;
                int pushFlag;
                String receivedContentChecked;

                Log2.debug("recieved_message", "receivedContent:" + receivedContent);
                JSONObject jsonObjectOutSide = new JSONObject(receivedContent);
                messageType = jsonObjectOutSide.getInt("message_type");
                // Only the low byte of message_type_compat is kept, so the value is 0 to 255 and
                // the check below falls back only on 0. For example, a compat of 270 becomes 14,
                // while a missing compat gives 0 and the plain message_type is used.
                messageTypeCompact = (int) (jsonObjectOutSide.optInt("message_type_compat") & 0x000000FF);
                if (messageTypeCompact <= 0) {
                    messageTypeCompact = messageType;
                }
                messageId = jsonObjectOutSide.getLong("message_id");
                messageSentTime = jsonObjectOutSide.getLong("message_sent_time");
                receivedContentChecked = jsonObjectOutSide.getString("message_content");
                pushFlag = jsonObjectOutSide.optInt("push_type");

                messagePacket = new MessagePacket();
                // 如果是回复评论或者评论，再添加二级跳转的post id（通知栏点击用）

                JSONObject jsonObject = new JSONObject(receivedContentChecked);

                // The payload's post_id becomes the packet's post id; for type 14 a comment_id
                // overrides it.
                if (jsonObject.has("post_id")) {
                    messagePacket.setPostId(jsonObject.getLong("post_id"));
                }

                if (messageTypeCompact == 14) {
                    if (jsonObject.has("comment_id")) {
                        messagePacket.setPostId(jsonObject.getLong("comment_id"));
                    }
                }

                // The image and audio markers go into content now, before the process method
                // appends its text, so they begin the notification body.
                if (jsonObject.optInt("comment_has_image", 0) == 1) {
                    pendingMessage.content += "[图片]";
                }

                if (jsonObject.optInt("comment_has_audio", 0) == 1) {
                    pendingMessage.content += "[语音]";
                }
                messagePacket.setMessageId(messageId);
                messagePacket.setType(messageTypeCompact);

                // Types 13 and 14 are stored with a sent time one greater than received, so 1000
                // becomes 1001.
                if (messageTypeCompact == 13 || messageTypeCompact == 14) {
                    messageSentTime = messageSentTime + 1;
                }
                messagePacket.setSentTime(messageSentTime);
                messagePacket.setContent(receivedContentChecked);
                messagePacket.setPushType(pushFlag);
                // display_type defaults to 1 when absent.
                displayType = jsonObject.optInt("display_type", 1);
                messagePacket.setDisplayType(displayType);

                if (sendLocal) {
                    markMessageReceived(messagePacket.getMessageId(), messagePacket.getPushType());
                }

                // 通知栏直接显示标识
                boolean notification = false;
                // notification is true only when sendLocal is set and push is enabled. In that
                // case the message is marked read at once and is never saved to the database
                // below.
                if (sendLocal && PushManager2.pushEnabled) {
                    notification = true;
                }


                if (notification) {
                    MessageReadHelper.markRead(messageId);
                    ReadReceiptManager.getInstance().markRead(messageId);
                }




                // A message for a different logged-in user, or any positive target while logged
                // out, is saved under that target id (unless notification is set), and processing
                // stops. The finally block still closes the database. A target of 0 or below, or
                // one equal to the current user, continues normally.
                if(jsonObjectOutSide.has("message_target_id")){
                    int targetUserID = jsonObjectOutSide.getInt("message_target_id");
                    Log2.debug("message_target_id", "targetID:"+targetUserID+", userId:"+UserInfo.getInstance().userID);
                    if((UserInfo.getInstance().userID > 0 && targetUserID != UserInfo.getInstance().userID && targetUserID>0) || (UserInfo.getInstance().userID<=0 && targetUserID>0)){ // 如果已经登陆但是uid不匹配，或未登录且uid>0，存储消息到数据库后返回
                        //存储消息
                        if(!notification) {
                            db.saveMessage(messagePacket, false, targetUserID, isBroadCast ? 1 : 0);
                            db.close();
                        }
                        return;
                    }

                }



                boolean filterMsg;
                Log2.debug("AppMessageManager", "msg:"+messagePacket);
                filterMsg = filterMessage(messagePacket);

                // The message is saved as this user's only when it is not shown directly and
                // filterMessage accepts it.
                if(!notification && filterMsg)
                    db.saveMessage(messagePacket, true, -1, isBroadCast ? 1 : 0);

                // 回复消息的用户头像url

                switch (messagePacket.getType()) {
                    // The avatar is the first present of reply_user_photo_url, user_photo_url and
                    // opt_user_photo. A non-empty value makes showMessage download the picture
                    // before showing the notification.
                    case 1:
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                    case 12:
                    case 13:

                        if (jsonObject.has("reply_user_photo_url")) {
                            pendingMessage.photoUrl = jsonObject.getString("reply_user_photo_url");
                        } else if (jsonObject.has("user_photo_url")) {
                            pendingMessage.photoUrl = jsonObject.getString("user_photo_url");
                        } else if (jsonObject.has("opt_user_photo")) {
                            pendingMessage.photoUrl = jsonObject.getString("opt_user_photo");
                        }
                        break;
                    case 3:
                        // For type 3 the avatar is taken only when someone else replied. A missing
                        // reply_user_id throws here and skips all of the type handling below.
                        if (jsonObject.getInt("reply_user_id") != UserInfo.getInstance().getUserId())
                            if (jsonObject.has("reply_user_photo_url")) {
                                pendingMessage.photoUrl = jsonObject.getString("reply_user_photo_url");
                            } else if (jsonObject.has("user_photo_url")) {
                                pendingMessage.photoUrl = jsonObject.getString("user_photo_url");
                            } else if (jsonObject.has("opt_user_photo")) {
                                pendingMessage.photoUrl = jsonObject.getString("opt_user_photo");
                            }
                        break;
                }

                // Types 7, 1, 11, 12, 9 and 5 always dispatch and broadcast. Type 4 does so only
                // when filterMsg passed, and type 3 only inside processPostReply for others'
                // replies. Types 13 and 14 broadcast without dispatching, and types 2, 6 and 8 do
                // neither.
                switch (messagePacket.getType()) {
                    case 7:
                        processFollowed(messagePacket.getMessageId(), messagePacket.getContent(), context, sendLocal);
                        // 通知其他activity
                        MessageUtil.getInstance().dispatch(new Message2(messagePacket),true);
                        sendNewMessageBroadcast(context);
                        break;
                    case 1:
                    case 11:
                    case 12:
                        // 处理系统消息
                        processSystemMessage(messagePacket, context, notification);
                        MessageUtil.getInstance().dispatch(new Message2(messagePacket),true);
                        sendNewMessageBroadcast(context);
                        break;
                    case 9:
                        processNotice(messagePacket.getContent(), context, notification);
                        MessageUtil.getInstance().dispatch(new Message2(messagePacket),true);
                        sendNewMessageBroadcast(context);
                        break;
                    // Type 2 has no handler; it only goes through the saving above.
                    case 2:
                        break;
                    case 3:
                        // 如果是新的对问题的回复
                        postId = processPostReply(messagePacket, db, intent, context, notification);
                        break;
                    case 4:
                        // 处理reply to reply消息，更新讨论数

                        postId = processReplyToReply(messagePacket.getMessageId(), messagePacket.getContent(), db, context, sendLocal);
                        if(filterMsg){
                            MessageUtil.getInstance().dispatch(new ReplyMessage(messagePacket),true);
                            sendNewMessageBroadcast(context);
                        }

                        break;
                    case 5:
                        // 如果是回复或者评论被采纳
                        postId = processAccepted(messagePacket.getMessageId(), messagePacket.getContent(), db, context, sendLocal);
                        // 通知其他activity
                        MessageUtil.getInstance().dispatch(new ReplyMessage(messagePacket),true);
                        sendNewMessageBroadcast(context);
                        break;
                    case 6:
                        // 更新被回复问题的信息
                        processReplyToRepliedPost(messagePacket.getContent(), db, context, sendLocal);
                        break;
                    case 8:
                        // 处理任务提示信息
                        processNewTaskCompleted(messagePacket.getContent(), context, sendLocal, messageSentTime);
                        break;
                    case 14:
                        processFeed(messagePacket);
                        sendNewMessageBroadcast(context);
                        break;
                    case 13:
                        processAtMessage(messagePacket);
                        sendNewMessageBroadcast(context);
                        break;
                    default:
                        // Unknown types are logged with the compat type and are otherwise only
                        // saved.
                        Log2.verbose(TAG, "Getting an abnormal message type: " + messageTypeCompact);
                        break;
                }

            } catch (Exception e) {
                Log2.verbose("AppMessageManager operating db", e.toString());
            }
            finally {
                // Also runs on the early return for another user's message.
                db.close();
            }
            // The post broadcast is sent only when a handler returned a non-zero id (types 3, 4
            // and 5). It carries POST_ID, plus COMMENT_NUM when processPostReply set it.
            if (postId != 0) {
                Log2.debug(TAG, "sending broadcast post id is " + postId);

                intent.putExtra("POST_ID", postId);
                QuestionCache.sendPostBroadcast(intent, context);
            }
        } catch (Exception e) {
            Log2.debug("AppMessageManager processing received message", e.toString());

        }
    }

    /**
     * Type 14 is saved as a feed entry only; nothing is queued, so no notification is shown for
     * it.
     */
    private void processFeed(MessagePacket messagePacket) {
        try {
            FeedMessage message = new FeedMessage(messagePacket);
            DatabaseHelper.getInstance().saveFeed(message);
        } catch (Exception e) {
            Log2.verbose(TAG, "processFeed, error " + e);
        }
    }

    /**
     * The queued item carries the feed id as postId (the stored notice too, so its notification
     * finds it) and the reply comment id as targetUserId.
     */
    private void processAtMessage(MessagePacket messagePacket) {
        try {
            FeedMessage message = new FeedMessage(messagePacket);
            pendingMessage.type = 9;
            pendingMessage.title = message.getUserName()+"@了你";
            // The body is any marker already in content, then the reply text, a newline and a
            // fixed link text.
            pendingMessage.content = pendingMessage.content + message.getReplyContent() + "\n" + "查看详情>>";
            pendingMessage.postId = message.getFeedId();
            pendingMessage.targetUserId = message.getReplyCommentId();
            // Stored as notification type 47, while the queued item has type 9.
            DatabaseHelper.getInstance().addNotification(9, pendingMessage.postId, -1, "", pendingMessage.title, pendingMessage.content, 47);
            messages.add(pendingMessage);
        } catch (Exception e) {
            Log2.verbose(TAG, "processFeed, error " + e);
        }
    }

    /**
     * Builds a MessagePacket from the raw content, routes it and marks it read. A packet whose
     * type comes out as 0 is ignored.
     */
    public void dispatchMessage(String content, Context context) {

        MessagePacket messagePacket = new MessagePacket(content);
        if (messagePacket.getType() != 0) {
            MessageRouter.handleNotification(messagePacket, context);
            MessageReadHelper.markRead(messagePacket.getMessageId());
        }
    }

    /**
     * Downloads the item's avatar in the background, then shows the notification on the main
     * thread with the picture, or without it if the download failed.
     */
    class LoadImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public LoadImageTask(MessageItem message) {
            this.message = message;
        }

        MessageItem message;

        protected Bitmap loadBitmap(Void... nothing) {
            Bitmap photo = null;
            try {
                // Connect timeout is 5 s and read timeout 10 s. Any failure, including a malformed
                // URL, gives a null bitmap, and the notification is still shown without a picture.
                URLConnection conn = new URL(message.photoUrl).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                photo = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (Throwable e) {
                Log2.verbose("ObtezoBaiduReceiver", "LoadImage, error: " + e.toString());
            }
            return photo;
        }

        protected void showNotification(Bitmap photo) {
            LeshangxueApplication newApplication = LeshangxueApplication.getGlobalContext();
            // Here a postId of 0 or below takes the generic path; showMessage, for items without a
            // photo, checks below 0 instead.
            if (message.postId <= 0) {
                NotificationHelper.showNotification(message.type, photo, newApplication);
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);
            } else {
                NotificationHelper.showNotification(message.type, message.postId, message.targetUserId, photo, newApplication);
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because showMessage always calls execute with a Void array.
            return loadBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showNotification((Bitmap) bitmap);
        }
    }

    private void showMessage(MessageItem message) {
        LeshangxueApplication newApplication = LeshangxueApplication.getGlobalContext();
        // Items without a photo URL are shown at once; those with one go through LoadImageTask.
        // Either way the message red point is turned on.
        if (TextUtils.isEmpty(message.photoUrl)) {
            if (message.postId < 0) {
                NotificationHelper.showNotification(message.type, null, newApplication);
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);

            } else {
                NotificationHelper.showNotification(message.type, message.postId, message.targetUserId, null, newApplication);
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);

            }
        } else {
            new LoadImageTask(message).execute(new Void[0]);
        }
    }

    public void receiveRawMessage(String receivedContent, boolean sendLocal, int pushType) {
        // With no context, receiveMessage falls back to the application context.
        receiveMessage(null, receivedContent, sendLocal, pushType);
    }

    public void flushMessages() {
        // With 11 queued items, one type-5 summary is shown (and stored as a notification), and
        // none of the 11 items themselves appear. With 10 or fewer, each item is shown. The queue
        // is cleared either way.
        if (messages.size() > MAX_MESSAGE_COUNT) {

            DatabaseHelper db = DatabaseHelper.getInstance(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
            // The count comes from this user's database, not from the size of the queue.
            int unreadCount = db.getUnreadCount();
            MessageItem newMessageItem = new MessageItem();
            newMessageItem.type = 5;
            newMessageItem.title = "消息";
            newMessageItem.content = "你有" + unreadCount + "条消息未读！";
            newMessageItem.postId = -1;
            newMessageItem.targetUserId = -1;
            newMessageItem.photoUrl = null;
            DatabaseHelper.getInstance().addNotification(5, -1, -1, "", newMessageItem.title, newMessageItem.content, 26);
            showMessage(newMessageItem);
        } else {
            for (MessageItem messageItem : messages) {
                showMessage(messageItem);
            }
        }
        messages.clear();
    }


}
