/*
 * Process-wide message hub, reached through a lazily created singleton. Packets read through
 * DatabaseHelper become typed message objects (Message2, ReplyMessage, CommentMessage,
 * FeedMessage). Each object is passed to dispatch, which calls its accept with this instance and
 * an isOld flag. The four category lists returned by the getters live on this instance. Other
 * helpers count, delete and query stored messages, load posts, clear system notifications and
 * format unread badge text.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageUtil {
    public static final String HAS_NEW_MESSAGE_ACTION = "MESSAGEUTIL_HAS_NEW_MESSAGE";
    /**
     * Counts above this show a fixed overflow marker instead of the number.
     */
    private static final int MAX_BADGE_COUNT = 99;//未读badge显示的最大数量
    /**
     * The getters return these lists directly, so every caller shares and can change the same
     * instances.
     */
    private ArrayList<BaseMessage> answerMessages = new ArrayList<>();
    private ArrayList<BaseMessage> questionMessages = new ArrayList<>();
    private ArrayList<BaseMessage> pushMessages = new ArrayList<>();
    private ArrayList<BaseMessage> otherMessages = new ArrayList<>();

    private MessageUtil() {
    }

    public static MessageUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void bindBadge(int unreadCount, TextView tip) {
        // A null view is ignored. Zero or a negative count hides the badge with INVISIBLE, which
        // keeps its layout space. A positive count shows text from formatBadge, e.g. 5 shows "5".
        if (tip == null) {
            return;
        }
        if (unreadCount <= 0) {
            tip.setVisibility(View.INVISIBLE);
        } else if (unreadCount > 0) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(formatBadge(unreadCount));
        }
    }

    /**
     * 清除通知栏所有消息
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any throwable from cancelAll is swallowed, so the database clear below still runs.
        try {
            notificationManager.cancelAll();
        } catch (Throwable e) {
        }
        DatabaseHelper.getInstance().clearAll();
    }

    /**
     * 消息解析
     *
     * @param pks    需要解析的数据
     * @param msgs   解析后的消息存放容器
     */
    private void parseMessages(ArrayList<MessagePacket> pks, ArrayList<BaseMessage> msgs, int event) {
        // The event value picks the wrapper class for every packet: 1 reply, 2 comment, 3
        // Message2, 4 feed. Any other value adds nothing to msgs. Each message is dispatched with
        // isOld=false before it is appended, so msgs follows the order of pks.
        for (MessagePacket pk : pks) {
            switch (event) {
                case 1:
                    ReplyMessage replyMessage = new ReplyMessage(pk);
                    dispatch(replyMessage, false);
                    msgs.add(replyMessage);
                    break;
                case 2:
                    CommentMessage commentMessage = new CommentMessage(pk);
                    dispatch(commentMessage, false);
                    msgs.add(commentMessage);
                    break;
                case 3:
                    Message2 message2 = new Message2(pk);
                    dispatch(message2, false);
                    msgs.add(message2);
                    break;
                case 4:
                    //动态消息
                    FeedMessage feedMessage = new FeedMessage(pk);
                    // A type 14 feed message without a positive upvote count takes the count from
                    // the database. The count is written into the packet's JSON as
                    // new_upvote_count and the packet is passed to updateMessage. A JSON failure
                    // is ignored, and the packet is still passed on unchanged.
                    if (feedMessage.getType() == 14
                            && feedMessage.getUpvoteCount() < 1) {
                        feedMessage.setUpvoteCount(DatabaseHelper.getInstance().queryUpvoteCount(feedMessage));
                        String c = pk.getContent();
                        try {
                            JSONObject jo = new JSONObject(c);
                            jo.put("new_upvote_count", feedMessage.getUpvoteCount());
                            pk.setContent(jo.toString());
                        } catch (Exception e) {
                        }
                        DatabaseHelper.getInstance().updateMessage(pk);
                    }

                    dispatch(feedMessage, false);
                    msgs.add(feedMessage);
                    break;
            }
        }
    }

    private static String formatBadge(int count) {
        // For example, 99 gives "99" and 100 gives the overflow marker.
        return count > MAX_BADGE_COUNT ? "···" : String.valueOf(count);
    }

    private void clear() {
        answerMessages.clear();
        questionMessages.clear();
        pushMessages.clear();
        otherMessages.clear();
    }

    public int countMessages(Context context, String[] params) {
        return 0;
    }

    public int deleteMessages(Context context, String[] params, ArrayList<Long> messageIds) {
        // Opens the helper with the app's database name and the current user id, runs one call,
        // then closes it; the other helpers below follow the same pattern.
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        int count = helper.deleteMessages(messageIds, params);
        helper.close();
        return count;
    }

    public int countUnreadMessages(String[] params) {
        // Uses the application's global context, so callers need no Context.
        Context context = LeshangxueApplication.getGlobalContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        int count = helper.countMessages(params);
        helper.close();
        return count;
    }

    public Post loadPost(long postId) {

        Context context = LeshangxueApplication.getGlobalContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        Post post = helper.getPost(postId);
        helper.close();
        return post;
    }

    public void clearMessages(int type) {
        // Only the push list is scanned for onRemoved callbacks; the deleteByType call in
        // removeMessages is not limited to that list.
        removeMessages(pushMessages, type);
    }

    /**
     * 处理消息，分发消息
     */
    public void dispatch(BaseMessage msg, boolean isOld) {
        msg.accept(this, isOld);
    }

    public void loadMessages(Context context, ArrayList<BaseMessage> messages, String[] params, long latestTime, int type) {
        ArrayList<MessagePacket> pks = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        helper.load(pks, params, latestTime);
        // type here is the parse event handed to parseMessages, not a message type; latestTime
        // goes to the database load.
        parseMessages(pks, messages, type);
    }

    public void removeMessages(ArrayList<BaseMessage> msgs, int type) {
        // A null list skips the callbacks, but the database delete by type still runs.
        if (msgs != null) {
            for (BaseMessage md : msgs) {
                if (md.getType() == type) {
                    md.onRemoved();
                }
            }
        }

        Context context = LeshangxueApplication.getGlobalContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        helper.deleteByType(type);
    }

    /**
     * 按类型查询
     */
    public boolean queryMessages(Context context, ArrayList<Integer> ids, int type, ArrayList<BaseMessage> dst, String[] params, int msgClass) {
        ArrayList<MessagePacket> pks = new ArrayList<>();
        // dst is cleared first, so on return it holds only this query's results. msgClass serves
        // as both the query argument and the parse event. The return value reflects only the
        // database query.
        dst.clear();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        boolean success = helper.query(ids, type, pks, params, msgClass);
        parseMessages(pks, dst, msgClass);
        return success;
    }

    /**
     * 加载 全部类型 消息
     */
    public boolean loadAllMessages(String[] params, ArrayList<BaseMessage> dst) {
        boolean success = false;
        // dst is only cleared here; parsed messages go through dispatch and are not added to it.
        dst.clear();
        ArrayList<MessagePacket> pks = new ArrayList<>();
        Context context = LeshangxueApplication.getGlobalContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        helper.loadAll(pks, params);
        // For a logged-in user (userID > 0), packets from table v2_user0_msg are appended after
        // the general load and dispatched in the same pass.
        if (UserInfo.getInstance().userID > 0) {
            ArrayList<MessagePacket> packetFromTable = new ArrayList<>();
            helper.loadFromTable(packetFromTable, "v2_user0_msg", params);
            pks.addAll(packetFromTable);
        }

        int len = pks.size();
        for (int i = 0; i < len; i++) {
            MessagePacket p = pks.get(i);
            // Types 1 and 7 become Message2, 3 becomes ReplyMessage, and 4 and 5 become
            // CommentMessage; 8 is only logged. The first packet of any other type ends the loop
            // and returns false, and later packets are not dispatched.
            switch (p.getType()) {
                case 1:
                case 7:
                    Message2 msg = new Message2(p);
                    dispatch(msg, false);
                    break;
                case 3:
                    ReplyMessage r = new ReplyMessage(p);
                    dispatch(r, false);
                    break;
                case 4:
                case 5:
                    CommentMessage cmt = new CommentMessage(p);
                    dispatch(cmt, false);
                    break;
                case 8:
                    Log2.debug("message", "message:" + p);
                    break;
                default:
                    Log2.verbose("MessageUtil", "why here? message type: " + p.getType());
                    return success;
            }
        }

        return true;
    }


    /**
     * 获取页面详細信息
     */
    public Post loadPostDetail(long postId) {
        Context context = LeshangxueApplication.getGlobalContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().userID);
        Post post = helper.getPostDetail(postId);
        helper.close();
        return post;
    }


    public ArrayList<BaseMessage> getAnswerMessages() {
        return answerMessages;
    }

    public ArrayList<BaseMessage> getQuestionMessages() {
        return questionMessages;
    }

    public ArrayList<BaseMessage> getPushMessages() {
        return pushMessages;
    }

    public ArrayList<BaseMessage> getOtherMessages() {
        return otherMessages;
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, and later calls
     * take no lock.
     */
    static class SingletonHolder {
        static MessageUtil INSTANCE = new MessageUtil();

        private SingletonHolder() {
        }
    }

    /**
     * 消息监听器
     */
    public static interface Listener {
        public void onClick();
    }

    /**
     * Holds one Listener, which stays null until setListener is called.
     */
    public static class ListenerHolder {
        private Listener listener;

        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
}
