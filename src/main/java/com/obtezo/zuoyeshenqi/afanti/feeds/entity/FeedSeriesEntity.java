/*
 * Describes a series: its id, name, description and two image URLs. Gson reads it from JSON, and
 * it can be passed through an Android Parcel. The fields are private and have getters only, so
 * they are set just by Gson or by CREATOR. writeToParcel writes the long seriesId first and then
 * four strings, and createFromParcel reads them back in that same order.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedSeriesEntity implements Parcelable{
    @SerializedName("series_id")
    private long seriesId;
    @SerializedName("background_image_url")
    private String backgroundImageUrl;
    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;
    private  String name;
    private String description;

    public long getSeriesId() {
        return seriesId;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // seriesId goes first, so createFromParcel must call readLong before any readString.
        dest.writeLong(this.seriesId);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.thumbnailImageUrl);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    public static final Creator<FeedSeriesEntity> CREATOR = new Creator<FeedSeriesEntity>() {
        @Override
        public FeedSeriesEntity createFromParcel(Parcel source) {
            // Builds a default instance and fills it in write order. A null string written by
            // writeString comes back as null.
            FeedSeriesEntity series = new FeedSeriesEntity();
            series.seriesId = source.readLong();
            series.backgroundImageUrl = source.readString();
            series.thumbnailImageUrl = source.readString();
            series.name = source.readString();
            series.description = source.readString();
            return series;
        }

        @Override
        public FeedSeriesEntity[] newArray(int size) {
            return new FeedSeriesEntity[size];
        }
    };
}
