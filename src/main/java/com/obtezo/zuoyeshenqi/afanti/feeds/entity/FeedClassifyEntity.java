package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import unnamed.JsonField;

/**
 * Wraps the "feed_data_detail" object. The category, the feed list and the series all sit one
 * level down, in FeedClassifyDetail.
 */
public class FeedClassifyEntity {
    @JsonField(value = "feed_data_detail")
    private FeedClassifyDetail classifyDetail;

    public FeedClassifyDetail getClassifyDetail() {
        return classifyDetail;
    }

    public static class FeedClassifyDetail{
        @JsonField(value = "category_data")
        private FeedCategoryEntity feedCategoryEntity;
        @JsonField(value = "feed_data_detail_list")
        private List<FeedInfoEntity> feedInfoEntityList;
        @JsonField(value = "series_data")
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
