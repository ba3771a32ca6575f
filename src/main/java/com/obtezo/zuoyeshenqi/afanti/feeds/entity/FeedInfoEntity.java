package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import unnamed.JsonField;

public class FeedInfoEntity {
    @JsonField(value = "feed_basic")
    FeedBasicEntity feedBasicEntity;
    @JsonField(value = "category")
    FeedCategoryEntity feedCategoryEntity;
    @JsonField(value = "image_info_list")
    private List<FeedImageInfoEntity> imageInfoList;
    FeedSeriesEntity series;
    FeedInfoTag tag;

    public FeedBasicEntity getFeedBasicEntity() {
        return feedBasicEntity;
    }

    public FeedCategoryEntity getFeedCategoryEntity() {
        return feedCategoryEntity;
    }

    public List<FeedImageInfoEntity> getImageInfoList() {
        return imageInfoList;
    }

    public FeedSeriesEntity getSeries() {
        return series;
    }

    public FeedInfoTag getTag() {
        return tag;
    }
}
