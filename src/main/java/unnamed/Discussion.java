/*
 * Holds one reply to a post, built either empty or from a server JSON comment object, with getters
 * and setters for the parsed fields. The JSON constructor turns empty or literal "null" picture
 * and voice URLs into null. It creates a quoted user and a voice clip only when the data names
 * one, and stores the creation time in milliseconds, which getTimeText formats for display.
 */
package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One reply on a post's discussion board: who wrote it, whom it answers, its text, picture or
 * voice, and whether the asker accepted it.
 */
public class Discussion {
    private long discussionId;
    private long postId;
    private User user;
    /**
     * Null unless at_user_id was above zero.
     */
    private User quotedUser;
    /**
     * Milliseconds; 0 when the JSON had no create_time.
     */
    private long time;
    private int discussionCount;
    /**
     * 1 means accepted; other values are kept exactly as accept_status sent them.
     */
    private int acceptStatus;
    private String textContent;
    private String photoUrl;
    private String thumbnailUrl;
    /**
     * Null when the reply has no voice clip.
     */
    private AudioManager audio;

    public Discussion() {
    }

    /**
     * Reads one comment object: comment_id, post_id, reply_user_id/_name/_photo_url/_certify/_tags,
     * at_user_id/at_user_name (the quoted user), comment_content, photo_url, thumbnail_url,
     * audio_url with audio_duration (milliseconds), accept_status (1 = accepted), comment_num and
     * create_time (seconds).
     */
    public Discussion(JSONObject json) {
        discussionId = json.optLong("comment_id");
        postId = json.optLong("post_id");
        // A missing reply_user_id or certify reads as 0 and a missing name as "", because optInt
        // and optString fall back instead of throwing.
        user = new User(json.optInt("reply_user_id"), json.optString("reply_user_name", ""),
                json.optString("reply_user_photo_url", null), json.optInt("reply_user_certify"), 0, false);
        user.setUserTag(ObtezoUtils.parseReplyUserTags(json));
        // Zero or a missing id means the reply quotes nobody, and quotedUser stays null.
        if (json.optInt("at_user_id") > 0) {
            quotedUser = new User(json.optInt("at_user_id"), json.optString("at_user_name", ""), null, 0, 0, false);
        }
        // Unlike the URLs, the text is not run through emptyToNull, so it may be null or empty.
        textContent = json.optString("comment_content", null);
        photoUrl = emptyToNull(json.optString("photo_url", null));
        thumbnailUrl = emptyToNull(json.optString("thumbnail_url", null));
        String audioUrl = emptyToNull(json.optString("audio_url", null));
        if (audioUrl != null) {
            // The clip is keyed by the discussion id as a string.
            audio = new AudioManager(String.valueOf(discussionId), audioUrl, null, json.optInt("audio_duration"));
        }
        acceptStatus = json.optInt("accept_status");
        discussionCount = json.optInt("comment_num");
        // Seconds to milliseconds in long arithmetic: 90 becomes 90000.
        time = json.optLong("create_time") * 1000L;
    }

    private static String emptyToNull(String s) {
        // The literal text "null" is handled like an empty string, so both give null.
        return TextUtils.isEmpty(s) || "null".equals(s) ? null : s;
    }

    public long getDiscussionId() {
        return discussionId;
    }

    public long getPostId() {
        return postId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getQuotedUser() {
        return quotedUser;
    }

    public void setQuotedUser(User quotedUser) {
        this.quotedUser = quotedUser;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The reply time as "MM-dd HH:mm"; empty when unknown.
     */
    public String getTimeText() {
        // Replies whose time was never set show nothing instead of a formatted zero time.
        if (time <= 0) {
            return "";
        }
        // A new formatter per call means none is shared between threads; the device's default time
        // zone applies.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public AudioManager getAudio() {
        return audio;
    }

    public void setAudio(AudioManager audio) {
        this.audio = audio;
    }
}
