package unnamed;

import org.json.JSONObject;

/**
 * One stored or pushed message as it travels through the app: the push envelope's fields
 * (message_id, message_type, message_sent_time, message_content, push_type) plus the local
 * state kept in the message table (read state, the post id used by a notification click).
 * The content is the JSON text of the message body; the message classes parse it.
 */
public class MessagePacket {
    private long messageId;
    private int type;
    private long sentTime;
    private String content = "";
    private int pushType;
    private int displayType = 1;
    private long postId;
    private int readState;

    public MessagePacket() {
    }

    /**
     * Parses a push envelope: {"message_id", "message_type" (or the low 8 bits of
     * "message_type_compat"), "message_sent_time", "message_content", "push_type"}. Text that
     * is not such an envelope gives type 0, which callers ignore.
     */
    public MessagePacket(String envelope) {
        try {
            JSONObject json = new JSONObject(envelope);
            type = json.optInt("message_type");
            int compat = json.optInt("message_type_compat") & 0xFF;
            if (compat > 0) {
                type = compat;
            }
            messageId = json.optLong("message_id");
            sentTime = json.optLong("message_sent_time");
            content = json.optString("message_content", "");
            pushType = json.optInt("push_type");
            if (content.length() > 0) {
                JSONObject body = new JSONObject(content);
                displayType = body.optInt("display_type", 1);
                postId = body.optLong("post_id");
                if (type == 14 && body.has("comment_id")) {
                    postId = body.optLong("comment_id");
                }
            }
        } catch (Exception e) {
            Log2.verbose("MessagePacket", "not a message envelope: " + e);
        }
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Sent time in seconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** The JSON text of the message body. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    /** 1 once the message has been read, 0 before. */
    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    @Override
    public String toString() {
        return "MessagePacket{id=" + messageId + ", type=" + type + ", sentTime=" + sentTime
                + ", postId=" + postId + ", read=" + readState + ", content=" + content + "}";
    }
}
