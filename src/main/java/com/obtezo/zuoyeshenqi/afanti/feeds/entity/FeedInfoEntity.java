/*
 * Bundles one feed item as Gson reads it: its basic fields, category, image list, series and tag.
 * Fields missing from the JSON stay null, and there are getters only.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedInfoEntity {
    @SerializedName("feed_basic")
    FeedBasicEntity feedBasicEntity;
    @SerializedName("category")
    FeedCategoryEntity feedCategoryEntity;
    @SerializedName("image_info_list")
    private List<FeedImageInfoEntity> imageInfoList;
    /**
     * Unannotated, so series and tag map from the JSON keys series and tag.
     */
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
