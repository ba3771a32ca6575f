/*
 * Holds one comment as Gson reads it from JSON: its text, ids and time, its author, the comment
 * and user it replies to, and its upvote state. Every field is private and set only by
 * deserialization, except upvoteNum, which setUpvoteNum lets callers change later. Keys missing
 * from the JSON leave numbers at 0, booleans false and strings null.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import com.google.gson.annotations.SerializedName;

public class FeedCommentEntity {
    @SerializedName("comment_content")
    private String commentContent;
    @SerializedName("comment_id")
    private long commentId;
    @SerializedName("comment_time")
    private long commentTime;
    @SerializedName("is_deleted")
    private boolean deleted;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("reply_comment_id")
    private long replyCommentId;
    @SerializedName("reply_user_id")
    private int replyUserId;
    @SerializedName("reply_user_name")
    private String replyUserName;
    @SerializedName("is_upvoted")
    private boolean upVoted;
    @SerializedName("upvote_num")
    private int upvoteNum;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_photo_url")
    private String userPhotoUrl;

    public String getCommentContent() {
        return commentContent;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public String getFeedId() {
        return feedId;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public int getUpvoteNum() {
        return upvoteNum;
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

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns the upVoted field read from is_upvoted.
     */
    public boolean isUpVote() {
        return upVoted;
    }

    /**
     * Changes only the count; upVoted keeps its deserialized value.
     */
    public void setUpvoteNum(int upvoteNum) {
        this.upvoteNum = upvoteNum;
    }
}
