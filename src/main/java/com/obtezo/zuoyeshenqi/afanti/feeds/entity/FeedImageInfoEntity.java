/*
 * Describes one image of a feed item: its URL, size, id, title and target URL, an embedded
 * FeedBasicEntity, and a playable flag. Gson reads all of them.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import com.google.gson.annotations.SerializedName;

public class FeedImageInfoEntity {
    @SerializedName("feed_basic")
    private FeedBasicEntity feedBasicEntity;
    private int height;
    @SerializedName("image_id")
    private int imageId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("is_playable_source")
    private int isPlayableSource;
    @SerializedName("target_url")
    private String targetUrl;
    private String title;
    private int width;


    public FeedBasicEntity getFeedBasicEntity() {
        return feedBasicEntity;
    }

    public int getHeight() {
        return height;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getIsPlayableSource() {
        // Returns true only when the stored int is exactly 1. For example, 0, 2 or -1 all give
        // false, and a missing key leaves 0 and so also gives false.
        return isPlayableSource == 1 ? true : false;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }
}
