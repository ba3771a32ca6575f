/*
 * Routes app messages and push notifications to activities. getTargetActivity maps a numeric
 * target id to an activity class, and getTargetTabName maps some ids to a tab label.
 * openMessageActivity, launchTarget and handleNotification each build an Intent from these two
 * lookups plus extras for the message, then start it. handleNotification first parses the packet's
 * JSON content, wraps the packet in a message object, dispatches it through MessageUtil and marks
 * it read, and only then navigates. Every method is static and the class keeps no state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.activity.BonusActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChatActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.FeedsMessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyWalletActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyTraingActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QualityCourseActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionHistoryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersDiscoveryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersMessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersSubActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.UserTaskActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardPlaybackActivity;
import com.obtezo.zuoyeshenqi.afanti.afanda.AfandamaActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息跳转到 相应Activity 的路由转发器
 */
public class MessageRouter {
    /**
     * Target ids come from messages and bundles; some ids (17, 33 to 43, 48) are matched below as
     * bare numbers instead of named constants.
     */
    public static final int TARGET_SEARCH = 12;
    public static final int TARGET_MINE = 14;
    public static final int TARGET_PERSONALITY = 15;
    public static final int TARGET_DISCUSS_BOARD = 18;
    public static final int TARGET_HISTORY = 19;
    public static final int TARGET_SQUARE = 20;
    public static final int TARGET_USER_TASK = 23;
    public static final int TARGET_FRIENDS = 24;
    public static final int TARGET_MESSAGE_HOST = 26;
    public static final int TARGET_BROWSER = 27;
    /**
     * No case matches 28, so this id falls to the default branch and opens MainActivity.
     */
    public static final int TARGET_RESERVED_28 = 28;
    public static final int TARGET_ANSWER = 30;
    public static final int TARGET_WALLET = 31;
    public static final int TARGET_TRAINING = 32;

    public static final int TARGET_MESSAGES = 44;
    public static final int TARGET_TEACHER_MESSAGES = 45;
    public static final int TARGET_FEED_DETAIL = 46;
    public static final int TARGET_FEEDS_MESSAGE = 47;


    /**
     * Several ids resolve to MainActivity (answer, search, square, mine, 40 and any unlisted id);
     * the callers here tell them apart only by the TARGET_TAB extra from getTargetTabName.
     */
    public static Class<?> getTargetActivity(int targetId) {
        Class<?> targetActivity;
        switch (targetId) {
            case TARGET_ANSWER:
                targetActivity = MainActivity.class;
                break;
            case TARGET_TRAINING:
                // The check runs on each call, so the same id can open training or MainActivity
                // depending on the current setting.
                if (DataSyncManager.getInstance().isTrainingEnabled()) {
                    targetActivity = MyTraingActivity.class;
                } else {
                    targetActivity = MainActivity.class;
                }
                break;
            case TARGET_WALLET:
                targetActivity = MyWalletActivity.class;
                break;
            case TARGET_SEARCH:
                targetActivity = MainActivity.class;

                break;
            case TARGET_SQUARE://广场
                targetActivity = MainActivity.class;
                break;
            case TARGET_MINE://"我的"
                targetActivity = MainActivity.class;
                break;
            case TARGET_HISTORY://历史回答
                targetActivity = QuestionHistoryActivity.class;
                break;
            case TARGET_DISCUSS_BOARD://讨论窗
                targetActivity = QuestionDiscusBoardActivity.class;
                break;
            case TARGET_BROWSER://浏览器
                targetActivity = BrowserNewActivity.class;
                break;
            case TARGET_PERSONALITY://个人中心
                targetActivity = PersonalityDetailActivity.class;
                break;
            case TARGET_USER_TASK://用户任务列表
                targetActivity = UserTaskActivity.class;
                break;
            case TARGET_MESSAGE_HOST://消息中心
                targetActivity = MessageHostActivity.class;
                break;
            // Ids 31 and 33 both open the wallet.
            case 33:
                targetActivity = MyWalletActivity.class;
                break;
            case TARGET_FRIENDS:
                targetActivity = ViewFriendsActivity.class;
                break;
            case 34://充值
                targetActivity = ChargeActivity.class;
                break;
            case 35:
                targetActivity = QualityCourseActivity.class;
                break;
            case 36:
                targetActivity = ChatActivity.class;
                break;
            case 37://老师列表
                targetActivity = TeachersSubActivity.class;
                break;
            case 38://老师详情
                targetActivity = TeacherInfoActivity.class;
                break;
            case 39:
                targetActivity = BonusActivity.class;
                break;
            case 40://直播
                targetActivity = MainActivity.class;
                break;
            case 41:
                targetActivity = TeachersDiscoveryActivity.class;
                break;
            case 42://评价
                targetActivity = EvaluationTeacherActivity.class;
                break;
            case 43:
                targetActivity = WhiteBoardPlaybackActivity.class;
                break;
            case TARGET_MESSAGES://消息列表
                targetActivity = MessageActivity.class;
                break;
            case TARGET_TEACHER_MESSAGES://老师消息
                targetActivity = TeachersMessageActivity.class;
                break;
            case TARGET_FEED_DETAIL:
                targetActivity = FeedItemDetailActivity.class;
                break;
            case TARGET_FEEDS_MESSAGE:
                targetActivity = FeedsMessageActivity.class;
                break;
            case 48:
                targetActivity = AfandamaActivity.class;
                break;
            // Covers 0, negative ids, 28 and any id not listed above.
            default:
                targetActivity = MainActivity.class;
                break;
        }
        return targetActivity;
    }


    /**
     * Entry point for taps inside the app. It passes isFromNotification=false, so no
     * FLAG_ACTIVITY_NEW_TASK is added and the context must be able to start an activity without
     * it, such as an Activity.
     */
    public static void openMessage(final BaseMessage msg, final Context context) {
        openMessageActivity(msg, false, context);
    }

    /**
     * 相应消息后返回到对应的activity
     */
    private static void openMessageActivity(BaseMessage msg, boolean isFromNotification, Context context) {
        // The cast requires a Message2; any other BaseMessage subtype throws ClassCastException
        // here.
        final Message2 message = (Message2) msg;
        final int targetId = message.getTargetId();
        final long postId = message.getPostId();
        final String targetUrl = message.getTargetUrl();
        Intent intent;
        Bundle bundle = new Bundle();
        // These bundle entries go to every target. POST_ID and TARGET_URL are added only when
        // present, so a receiver sees them as absent rather than as zero or null.
        bundle.putLong("MESSAGE_ID", msg.getMessageId());
        bundle.putInt("SHARE_FROM", 1);
        if (postId > 0) {
            bundle.putLong("POST_ID", postId);
        }
        if (targetUrl != null) {
            bundle.putString("TARGET_URL", targetUrl);
        }
        // Share metadata is attached only for the browser target. SHARE_ABLE is true only when the
        // message field equals 1.
        if (targetId == TARGET_BROWSER) {
            bundle.putString("SHARE_TITLE", message.getShareTitle());
            bundle.putString("SHARE_CONTENT", message.getShareContent());
            bundle.putString("SHARE_TARGET_URL", message.getShareTargetUrl());
            bundle.putString("SHARE_IMAGE", message.getShareImage());
            bundle.putBoolean("SHARE_ABLE", message.getShareAble() == 1);
            bundle.putInt(ActivityExtraKeys.EXTRA_SHARE_MODE, 3);
        }
        String targetTabName = getTargetTabName(targetId);
        // putExtras copies the bundle entries into the intent; TARGET_TAB is added after that.
        intent = new Intent(context, getTargetActivity(targetId)).putExtras(bundle);
        intent.putExtra("TARGET_TAB", targetTabName);

        // Ids 30 to 32 (answer, wallet, training) get a fresh, empty WhiteBoardExtraData as the
        // wbExtraData extra.
        if (targetId >= 30 && targetId <= 32) {//跳转需要传递 wbExtraData --> 新建一个空值
            intent.putExtra("wbExtraData", new WhiteBoardExtraData());
        }
        // A feed id of 0 means no feed; any other value is forwarded under the feed detail key.
        if (message.getFeedId() != 0) {
            intent.putExtra(FeedItemDetailActivity.EXTRA_FEED_ID, message.getFeedId());
        }
        // Notification callers may pass a non-Activity context, which needs NEW_TASK to start an
        // activity.
        if (isFromNotification) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both branches start the same intent. With a positive post id, POST_ID, SHARE_FROM and
        // MESSAGE_ID are also written straight onto the intent, with the same values the bundle
        // already carries.
        if (postId > 0) {
            intent.putExtra("POST_ID", postId);
            intent.putExtra("SHARE_FROM", 1);
            intent.putExtra("MESSAGE_ID", msg.getMessageId());
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * 跳转到相应的Activity
     */
    public static void startTargetActivity(Context context, int targetId, Bundle bundle) {
        // A NEED_LOGIN flag in the bundle makes navigation depend on the login check; when that
        // check returns false, nothing is launched.
        if (bundle.getBoolean("NEED_LOGIN", false)) {
            if (ObtezoUtils.checkLogin(context))
                launchTarget(context, targetId, bundle);
        } else {
            launchTarget(context, targetId, bundle);
        }
    }

    /**
     * 处理通知中的消息
     */
    public static void handleNotification(MessagePacket message, Context context) {
        // userId starts as the current user's id and is replaced only by a type 3 reply's author;
        // userName and photoUrl stay null otherwise.
        int userId = UserInfo.getInstance().getUserId();
        String userName = null;
        String photoUrl = null;
        JSONObject jsonObject = null;
        // Malformed content leaves jsonObject null. Later steps check for null and fall back to
        // their defaults, so postId stays 0.
        try {
            jsonObject = new JSONObject(message.getContent());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Types 1, 9, 11, 12, 7, 13 and 14 navigate and return here. Only 3, 4 and 5 break out to
        // the discussion board code below, and any other type returns without doing anything.
        switch (message.getType()) {
            case 1:
            case 9:
            case 11:
            case 12: {
                Message2 msg = new Message2(message);
                // isOld=true is passed to the message's accept through dispatch before it is
                // marked read. A target id of 0 marks the message read but opens no screen.
                MessageUtil.getInstance().dispatch(msg, true);
                msg.markRead();
                int target = msg.getTargetId();
                if (target != 0) {
                    openMessageActivity(msg, true, context);
                }
                return;
            }
            case 3: {
                if (jsonObject != null) {
                    // optInt and optString return defaults instead of throwing when a key is
                    // missing; these values build the User extra further down.
                    userId = jsonObject.optInt("reply_user_id");
                    userName = jsonObject.optString("reply_user_name");
                    photoUrl = jsonObject.optString("reply_user_photo_url");
                }
                ReplyMessage reply = new ReplyMessage(message);
                MessageUtil.getInstance().dispatch(reply, true);
                reply.markRead();
                break;
            }
            // Types 4 and 5 do nothing here; they are wrapped as CommentMessage after the switch.
            case 4:
            case 5:
                break;
            case 7: {
                // Type 7 opens the friends screen directly and does not use getTargetActivity.
                new Message2(message).markRead();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ViewFriendsActivity.class);
                intent.putExtra("IS_FROM_NOTIFICATION", true);
                context.startActivity(intent);
                return;
            }
            // Types 13 and 14 take the same feed-comments path.
            case 13: {
                FeedMessage feedMessage = new FeedMessage(message);
                feedMessage.markRead();
                gotoFeedComments(context, feedMessage);
                return;
            }
            case 14: {//评论点赞了
                FeedMessage feedMessage = new FeedMessage(message);
                feedMessage.markRead();
                gotoFeedComments(context, feedMessage);
                return;
            }
            default:
                return;
        }

        // Type 3 was already dispatched as a ReplyMessage inside the switch, so only types 4 and 5
        // get here.
        if (message.getType() != 3) {
            CommentMessage comment = new CommentMessage(message);
            MessageUtil.getInstance().dispatch(comment, true);
            comment.markRead();
        }

        long postId = 0;
        if (jsonObject != null) {
            postId = jsonObject.optLong("post_id");
        }

        Intent intent = new Intent();
        intent.setClass(context, QuestionDiscusBoardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_FROM_NOTIFICATION", true);

        // POST_ID and USER are added only when the JSON held a positive post_id; otherwise the
        // board opens with only IS_FROM_NOTIFICATION set.
        if (postId > 0) {
            intent.putExtra("POST_ID", postId);
            intent.putExtra("USER", new User(userId, userName, photoUrl, 0, 0, true));
        }

        context.startActivity(intent);
    }

    /**
     * 原始动态详情---评论界面
     */
    private static void gotoFeedComments(Context context, FeedMessage feedMessage) {
        // Adds FLAG_ACTIVITY_NEW_TASK like the other notification paths, so a non-Activity context
        // can start it. The comment id travels in EXTRA_STCID.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, FeedItemDetailActivity.class);
        intent.putExtra(FeedItemDetailActivity.EXTRA_FEED_ID, feedMessage.getFeedId());
        intent.putExtra(FeedItemDetailActivity.EXTRA_CAN_COMMENT, true);
        intent.putExtra(FeedItemDetailActivity.EXTRA_STCID, feedMessage.getCommentId());
        context.startActivity(intent);
    }

    public static String getTargetTabName(int targetId) {
        // Any id not listed keeps this starting value, the same label as TARGET_SEARCH. This
        // includes ids that open non-tab activities, which still receive a TARGET_TAB extra.
        String targetTabName = "搜题";
        switch (targetId) {
            case TARGET_SEARCH:
                targetTabName = "搜题";
                break;
            case TARGET_ANSWER:
                targetTabName = "答疑";
                break;
            case TARGET_SQUARE:
                targetTabName = "广场";
                break;
            case 40:
                targetTabName = "直播";
                break;
            case TARGET_MESSAGE_HOST:
                targetTabName = "消息";
                break;
            case TARGET_MINE:
                targetTabName = "我的";
                break;
        }
        return targetTabName;
    }

    /**
     * 跳转
     */
    private static void launchTarget(Context context, int targetId, Bundle bundle) {
        // Id 17 is treated as the browser target before both lookups, so it gets the browser
        // activity and the default tab label.
        if (targetId == 17) {
            targetId = TARGET_BROWSER;
        }
        Intent intent = new Intent(context, getTargetActivity(targetId));
        String targetTabName = getTargetTabName(targetId);
        intent.putExtra("TARGET_TAB", targetTabName);
        // The caller's bundle is added after TARGET_TAB, so a TARGET_TAB key in the bundle
        // replaces the computed label.
        intent.putExtras(bundle);
        // For the teacher list, wbExtraData is copied from the launching activity's own intent.
        // With a non-Activity context it is left out, and a missing extra is passed on as null.
        if (targetId == 37) {
            if (context instanceof Activity) {
                WhiteBoardExtraData wbExtraData = ((Activity) context).getIntent().getParcelableExtra("wbExtraData");
                Bundle bundleEx = new Bundle();
                bundleEx.putParcelable("wbExtraData", wbExtraData);
                intent.putExtras(bundleEx);
            }
        }
        context.startActivity(intent);
    }
}
