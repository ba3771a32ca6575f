/*
 * Parses the JSON body of a MessagePacket once, in the constructor, and exposes the fields through
 * getters; selectList files the message under MessageUtil's push messages. Missing keys take the
 * opt* defaults, empty for strings and 0 for numbers, except targetUrl and imageUrl, which stay
 * null when absent. A body that is not valid JSON is only logged, and the fields keep their
 * initial values.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A system message (types 1, 9, 11, 12) or a "new follower" message (type 7). The body holds
 * title, content, target_activity_id (where a tap leads, see MessageRouter), post_id,
 * target_url, feed_id, the share_* fields of a web target, and an optional popup_image.
 */
public class Message2 extends BaseMessage {
    /**
     * Starts empty so that getTitle is non-null and the type-7 length check works even when
     * parsing fails.
     */
    private String title = "";
    private String content = "";
    private int targetId;
    private long postId;
    private String targetUrl;
    private long feedId;
    private String shareTitle;
    private String shareContent;
    private String shareTargetUrl;
    private String shareImage;
    private int shareAble;
    private String imageUrl;
    private String userName;
    private String userPhotoUrl;
    private int userId;

    public Message2(MessagePacket packet) {
        super(packet);
        try {
            JSONObject body = new JSONObject(packet.getContent());
            title = body.optString("title");
            content = body.optString("content");
            targetId = body.optInt("target_activity_id");
            postId = body.optLong("post_id");
            // The has check keeps null when the key is absent, which tells "no target URL" apart
            // from an empty one.
            targetUrl = body.has("target_url") ? body.optString("target_url") : null;
            feedId = body.optLong("feed_id");
            shareTitle = body.optString("share_title");
            shareContent = body.optString("share_content");
            shareTargetUrl = body.optString("share_target_url");
            shareImage = body.optString("share_image");
            shareAble = body.optInt("share_able");
            // popup_image must be a JSON object; any other value leaves imageUrl null.
            JSONObject popup = body.optJSONObject("popup_image");
            if (popup != null) {
                imageUrl = popup.optString("image_url");
            }
            userId = body.optInt("user_id");
            userName = body.optString("user_name");
            // Prefers user_photo_url and falls back to opt_user_photo, which gives empty when
            // neither key is present.
            userPhotoUrl = body.has("user_photo_url") ? body.optString("user_photo_url") : body.optString("opt_user_photo");
            // type is the field inherited from BaseMessage; for a follower message with no title,
            // the name is followed by a fixed suffix, e.g. "Wang" plus the suffix.
            if (type == 7 && title.length() == 0) {
                title = userName + "关注了你";
            }
        } catch (Exception e) {
            Log2.verbose("Message2", "bad message body: " + e);
        }
    }

    @Override
    protected java.util.ArrayList<BaseMessage> selectList(MessageUtil messageUtil) {
        // Message2 instances are filed in MessageUtil's push-message list.
        return messageUtil.getPushMessages();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The MessageRouter target id, 0 when a tap leads nowhere. */
    public int getTargetId() {
        return targetId;
    }

    public long getPostId() {
        return postId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    /** 1 when the target page may be shared. */
    public int getShareAble() {
        return shareAble;
    }

    /** The popup image of the message, or null. */
    public String getImageUrl() {
        return imageUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }
}
