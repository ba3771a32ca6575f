/*
 * Groups the comment lists of one response, all filled by Gson: the regular list, the hot list and
 * a current list, plus a total count. Any list missing from the JSON stays null, not empty.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedCommentsEntity {
    @SerializedName("comment_list")
    private List<FeedCommentEntity> commentsList;
    @SerializedName("hot_comment_list")
    private List<FeedCommentEntity> hotCommentsList;
    @SerializedName("current_comment_list")
    private List<FeedCommentEntity> mComment;
    private int total;

    public List<FeedCommentEntity> getCommentsList() {
        return commentsList;
    }

    public List<FeedCommentEntity> getHotCommentsList() {
        return hotCommentsList;
    }

    public int getTotal() {
        return total;
    }

    public List<FeedCommentEntity> getmComment() {
        return mComment;
    }
}
