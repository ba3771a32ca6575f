/*
 * Describes a feed category: its id, name, description and two image URLs. Gson reads it from
 * JSON, and it can be passed through an Android Parcel. The fields are package-private, so other
 * classes in this package can read and write them directly. The setters cover every field except
 * categoryId. writeToParcel and CREATOR.createFromParcel both use the same five-field order:
 * string, long, string, string, string.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedCategoryEntity implements Parcelable{
    @SerializedName("background_image_url")
    String backgroundImageUrl;
    @SerializedName("category_id")
    long categoryId;
    String name;
    @SerializedName("thumbnail_image_url")
    String thumbnailImageUrl;
    String description;

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay the same as in createFromParcel. Adding a field to only one of the
        // two shifts every later read, so categoryId would be read from a string slot.
        dest.writeString(this.backgroundImageUrl);
        dest.writeLong(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.thumbnailImageUrl);
        dest.writeString(this.description);
    }

    public static final Creator<FeedCategoryEntity> CREATOR = new Creator<FeedCategoryEntity>() {
        @Override
        public FeedCategoryEntity createFromParcel(Parcel source) {
            // Fields are assigned in the same order they were written, starting from the default
            // instance.
            FeedCategoryEntity category = new FeedCategoryEntity();
            category.backgroundImageUrl = source.readString();
            category.categoryId = source.readLong();
            category.name = source.readString();
            category.thumbnailImageUrl = source.readString();
            category.description = source.readString();
            return category;
        }

        @Override
        public FeedCategoryEntity[] newArray(int size) {
            return new FeedCategoryEntity[size];
        }
    };
}
