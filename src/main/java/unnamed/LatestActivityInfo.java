package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The latest operation activity shown as a banner on the home tab. It is the data of
 * /latest_activity/get_latest_activity/ (parsed with Gson) and is also posted on the EventBus when
 * a fresh copy arrives.
 */
public class LatestActivityInfo {
    /** Jump types: 1 a web page, 2 a post, 3 the official posts, 4 the quality-comment posts. */
    public static final int JUMP_URL = 1;
    public static final int JUMP_POST = 2;
    public static final int JUMP_OFFICIAL_POSTS = 3;
    public static final int JUMP_QUALITY_POSTS = 4;

    @SerializedName("activity_id")
    private int activityId;
    private String title;
    @SerializedName("jump_type")
    private int jumpType;
    @SerializedName("target_url")
    private String targetUrl;
    @SerializedName("post_id")
    private long postId;
    /** 1 shows the banner, anything else keeps it hidden. */
    @SerializedName("show_flag")
    private int showFlag;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_content")
    private String shareContent;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_image")
    private String shareImage;
    @SerializedName("share_origin_image")
    private String shareOriginImage;
    /** 1 when the target page may be shared. */
    private int shareable;
    /** 1 when the target page needs a logged-in user. */
    @SerializedName("need_login")
    private int needLogin;
    /** Validity window in seconds since the epoch; 0 means open on that side. */
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;

    /**
     * An activity is available when it has an id, a title and a known jump type, and the current
     * time is inside its validity window.
     */
    public boolean isAvailable() {
        if (activityId <= 0 || title == null || title.length() == 0) {
            return false;
        }
        if (jumpType < JUMP_URL || jumpType > JUMP_QUALITY_POSTS) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        return (startTime <= 0 || now >= startTime) && (endTime <= 0 || now <= endTime);
    }

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public long getPostId() {
        return postId;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareOriginImage() {
        return shareOriginImage;
    }

    public int getShareable() {
        return shareable;
    }

    public int getNeedLogin() {
        return needLogin;
    }
}
