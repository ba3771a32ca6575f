/*
 * Turns a feed notification packet into a message whose fields depend on its type: type 13 reads
 * the reply keys of the packet's JSON content, and any other type reads the upvote keys. Both
 * kinds also read the feed id, the commented entry and the target URL. Once built, the message
 * adds itself to the MessageUtil singleton's other-messages list. Marking it read writes to the
 * per-user database and changes readState only when that write succeeds. getDisplayText turns the
 * type, user name and upvote count into the line shown in the list.
 */
package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * feed消息
 */

public class FeedMessage extends BaseMessage {

    /**
     * 动态相关
     */
    private long commentAt;
    private String targetUrl;
    private long feedId;
    private int userId;
    private String userName;
    private String userPhotoUrl;
    /**
     * Set only for upvote messages, from new_upvote_count; a reply message keeps 0.
     */
    private int upvoteCount;
    /**
     * Set only for reply messages; upvote messages keep 0, and replyContent stays null for them.
     */
    private long replyCommentId;
    private String replyContent;
    /**
     * Holds reply_at for a reply and upvote_at for an upvote, so it is the time of the action
     * whichever kind this is.
     */
    private long actionAt;
    private long commentId;
    private String commentContent;

    /**
     * All reads use opt* lookups, so a missing key leaves 0 or an empty string rather than
     * throwing. Only a content string that is not valid JSON reaches the catch.
     */
    public FeedMessage(MessagePacket msg) {
        super(msg);
        try {
            String messageContent = msg.getContent();
            JSONObject messageObject = new JSONObject(messageContent);
            // The feed id is read with optInt and stored in the long field.
            feedId = messageObject.optInt("feed_id");
            // type 13 is a reply, anything else an upvote
            if(getType() == 13) {
                userId = messageObject.optInt("reply_user_id");
                userName = messageObject.optString("reply_user_name");
                userPhotoUrl = messageObject.optString("reply_user_photo_url");
                replyCommentId = messageObject.optLong("reply_comment_id");
                replyContent = messageObject.optString("reply_comment_content");
                actionAt = messageObject.optLong("reply_at");
            } else {
                // The upvote keys are read for every type other than 13, so an unknown type is
                // also parsed as an upvote.
                userId = messageObject.optInt("upvote_user_id");
                userName = messageObject.optString("upvote_user_name");
                userPhotoUrl = messageObject.optString("upvote_user_photo_url");
                actionAt = messageObject.optLong("upvote_at");
                upvoteCount = messageObject.optInt("new_upvote_count");
            }
            // These keys describe the comment that was replied to or upvoted, and are read for
            // both kinds.
            commentId = messageObject.optLong("comment_id");
            commentContent = messageObject.optString("comment_content");
            commentAt = messageObject.optLong("comment_at");
            targetUrl = messageObject.optString("target_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /**
     * The list comes from MessageUtil.getInstance(), not from the messageUtil argument. atHead
     * inserts at index 0 for newest-first order, otherwise the message is appended.
     */
    @Override
    public void addToList(MessageUtil messageUtil, boolean atHead) {
        targetList = MessageUtil.getInstance().getOtherMessages();
        if (atHead) {
            targetList.add(0, this);
        } else {
            targetList.add(this);
        }
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Acts only while readState is not 1. It then adds this message's id to the caller's ids list
     * and marks the whole list read in the per-user database, named by the db_name string
     * resource. If the database call throws, the error is logged, false is returned and readState
     * is left unchanged, so a later call retries. True means this call changed the state.
     */
    @Override
    protected boolean markIdsRead(ArrayList<Long> ids, boolean verbose) {
        if (readState != 1) {
            ids.add(messageId);
            Context context = LeshangxueApplication.getGlobalContext();
            DatabaseHelper db = DatabaseHelper.open(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().getUserId());

            try {
                db.markAsRead(ids);
            } catch (Exception e) {
                Log2.verbose("MessageFeeds", "set readed error!" + e);
                return false;
            }

            // Set only after the database write succeeds, so the in-memory state never runs ahead
            // of storage.
            readState = 1;
            return true;
        }
        return false;
    }

    public void setUpvoteCount(int upvoteCount) {
        this.upvoteCount = upvoteCount;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setActionAt(long actionAt) {
        this.actionAt = actionAt;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setCommentAt(long commentAt) {
        this.commentAt = commentAt;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Returns the acting user, which is the replier for type 13 and the upvoter otherwise.
     */
    public int getUserId2() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getActionAt() {
        return actionAt;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Type 14 gives upvote text, and every other type gives reply text addressed to the current
     * user's display name. For example, with userName "A" and upvoteCount 3 the result is "A
     * 等3人赞了这条评论". A count of 1 or 0 gives "A赞了你一下". A reply with content "ok" gives "回复 @<display
     * name>：ok".
     */
    public String getDisplayText() {
        return getType() == 14
                ? getUserName() + (getUpvoteCount() > 1 ? " 等" + getUpvoteCount() + "人赞了这条评论" : "赞了你一下")
                : "回复 @" + UserInfo.getInstance().getDisplayName() + "：" + getReplyContent();
    }

    public long getCommentAt() {
        return commentAt;
    }

    public int getUpvoteCount() {
        return upvoteCount;
    }
}
