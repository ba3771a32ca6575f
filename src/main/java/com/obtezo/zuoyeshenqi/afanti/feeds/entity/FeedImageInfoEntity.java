package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import unnamed.JsonField;

public class FeedImageInfoEntity {
    /**
     * Each image carries its own feed_basic record.
     */
    @JsonField(value = "feed_basic")
    private FeedBasicEntity feedBasicEntity;
    private int height;
    @JsonField(value = "image_id")
    private int imageId;
    @JsonField(value = "image_url")
    private String imageUrl;
    @JsonField(value = "is_playable_source")
    private int isPlayableSource;
    @JsonField(value = "target_url")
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

    /**
     * True only when the parsed value is exactly 1; 0, 2 or -1 all give false.
     */
    public boolean getIsPlayableSource() {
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
