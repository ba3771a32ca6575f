/*
 * Reads a question message from a MessagePacket. The superclass constructor runs first; then the
 * packet content is parsed as a JSON object and its fields are copied into the members below, with
 * a fixed text filled in for an accepted answer that has none. Messages of this kind are kept in
 * MessageUtil's answer list and keyed by their post id.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A message about a question: an answer to the user's question (type 3), a follow-up on the
 * user's answer (type 4) or an accepted answer (type 5). The body holds post_id, post_title,
 * thumbnail_url, reply_user_id, reply_user_name, reply_user_photo_url and the reply text
 * (comment_content or reply_content).
 */
public class ReplyMessage extends BaseMessage {
    /**
     * Defaults stay in place when the content cannot be parsed.
     */
    protected long postId;
    protected String postTitle = "";
    protected String thumbnailUrl = "";
    protected int replyUserId;
    protected String replyUserName = "";
    protected String replyUserPhotoUrl = "";
    protected String replyContent = "";

    public ReplyMessage(MessagePacket packet) {
        super(packet);
        // If the content is no JSON object, only a verbose log records it and every field keeps
        // its default.
        try {
            JSONObject body = new JSONObject(packet.getContent());
            postId = body.optLong("post_id");
            postTitle = body.optString("post_title");
            thumbnailUrl = body.optString("thumbnail_url");
            replyUserId = body.optInt("reply_user_id");
            replyUserName = body.optString("reply_user_name");
            replyUserPhotoUrl = body.optString("reply_user_photo_url");
            // comment_content wins whenever present, even when empty; otherwise reply_content, or
            // "" when both are missing.
            replyContent = body.has("comment_content") ? body.optString("comment_content") : body.optString("reply_content");
            // type is set by the superclass constructor; an accepted answer without text gets the
            // fixed text.
            if (type == 5 && replyContent.length() == 0) {
                replyContent = "采纳了您的回答";
            }
        } catch (Exception e) {
            Log2.verbose("ReplyMessage", "bad message body: " + e);
        }
    }

    @Override
    protected java.util.ArrayList<BaseMessage> selectList(MessageUtil messageUtil) {
        return messageUtil.getAnswerMessages();
    }

    @Override
    public String getKey() {
        return String.valueOf(postId);
    }

    public long getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getReplyUserPhotoUrl() {
        return replyUserPhotoUrl;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
