/*
 * Carries the detail of one feed as Gson reads it: its text and titles, its target and share URLs,
 * its category, series and tag ids, and its share and comment flags. The fields are
 * package-private and declared partly before and partly after the getters. Gson maps by name or
 * annotation, so that placement has no effect. Only shareOriginImage has a setter.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import com.google.gson.annotations.SerializedName;

public class FeedDetailEntity {
    @SerializedName("can_comment")
    boolean canComment;
    @SerializedName("can_share")
    boolean canShare;
    String category;
    @SerializedName("category_id")
    long categoryId;
    /**
     * Unannotated, so Gson fills it from the key collected, and it stays 0 when that key is
     * absent.
     */
    int collected;
    String detail;

    public String getCategory() {
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCollected() {
        return collected;
    }

    public String getDetail() {
        return detail;
    }

    public int getFeedType() {
        return feedType;
    }

    public int getIsShare() {
        return isShare;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public String getShareOriginImage() {
        return shareOriginImage;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getTagId() {
        return tagId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    @SerializedName("feed_type")
    int feedType;
    @SerializedName("is_share")
    int isShare;
    @SerializedName("series_id")
    long seriesId;
    @SerializedName("share_image_url")
    String shareImageUrl;
    @SerializedName("share_origin_image")
    String shareOriginImage;
    @SerializedName("share_target_url")
    String shareTargetUrl;
    @SerializedName("share_title")
    String shareTitle;
    String subtitle;
    @SerializedName("tag_id")
    long tagId;
    @SerializedName("target_url")
    String targetUrl;
    String title;

    public boolean isCanComment() {
        return canComment;
    }

    public boolean isCanShare() {
        return canShare;
    }

    /**
     * Overwrites the value read from share_origin_image.
     */
    public void setShareOriginImage(String shareOriginImage) {
        this.shareOriginImage = shareOriginImage;
    }
}
