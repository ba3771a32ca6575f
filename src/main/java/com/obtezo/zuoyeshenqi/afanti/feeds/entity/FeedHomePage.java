/*
 * Holds a home-page response made of a category list and a feed item list. Gson fills them from
 * category_list and feed_data_info_list. setFeedinfoList replaces the item list. The getters
 * return the stored lists themselves.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedHomePage {

    @SerializedName("category_list")
    private List<FeedCategoryEntity> categoryList;
    @SerializedName("feed_data_info_list")
    private List<FeedInfoEntity> feedinfoList;

    public List<FeedCategoryEntity> getCategoryList() {
        return categoryList;
    }

    public List<FeedInfoEntity> getFeedinfoList() {
        return feedinfoList;
    }

    public void setFeedinfoList(List<FeedInfoEntity> feedinfoList) {
        this.feedinfoList = feedinfoList;
    }
}
