/*
 * Wraps the JSON object under feed_data_detail. It holds a nested FeedClassifyDetail that carries
 * one category, one series and a list of FeedInfoEntity items. Gson does the mapping, and there
 * are getters only. Any part missing from the JSON stays null.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedClassifyEntity {
    @SerializedName("feed_data_detail")
    private FeedClassifyDetail classifyDetail;

    public FeedClassifyDetail getClassifyDetail() {
        return classifyDetail;
    }

    /**
     * Declared static, so it holds no reference to an enclosing FeedClassifyEntity and can be
     * created on its own.
     */
    public static class FeedClassifyDetail{
        @SerializedName("category_data")
        private FeedCategoryEntity feedCategoryEntity;
        @SerializedName("feed_data_detail_list")
        private List<FeedInfoEntity> feedInfoEntityList;
        @SerializedName("series_data")
        private FeedSeriesEntity feedSeriesEntity;


        public FeedCategoryEntity getFeedCategoryEntity() {
            return feedCategoryEntity;
        }

        public List<FeedInfoEntity> getFeedInfoEntityList() {
            return feedInfoEntityList;
        }

        public FeedSeriesEntity getFeedSeriesEntity() {
            return feedSeriesEntity;
        }
    }
}
