/*
 * Describes a tag: its id, name, description and two image URLs. Gson reads it from JSON, and it
 * can be passed through an Android Parcel. The Parcel order differs from the order the fields are
 * declared in. writeToParcel and createFromParcel share their own sequence: background URL,
 * thumbnail URL, name, tagId, description.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedInfoTag implements Parcelable{
    @SerializedName("background_image_url")
    private String backgroundImageUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("tag_id")
    private long tagId;
    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;


    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * Boxes the primitive field into a Long, so the result is never null. It is 0 when tag_id was
     * absent.
     */
    public Long getTagId() {
        return tagId;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is background, thumbnail, name, tagId, description, not the declaration
        // order. createFromParcel must read this exact sequence, or tagId would be taken from a
        // string slot.
        dest.writeString(backgroundImageUrl);
        dest.writeString(thumbnailImageUrl);
        dest.writeString(name);
        dest.writeLong(tagId);
        dest.writeString(description);
    }

    public static final Creator<FeedInfoTag> CREATOR = new Creator<FeedInfoTag>() {
        @Override
        public FeedInfoTag createFromParcel(Parcel source) {
            // Reads each value back in the write sequence into a default instance.
            FeedInfoTag tag = new FeedInfoTag();
            tag.backgroundImageUrl = source.readString();
            tag.thumbnailImageUrl = source.readString();
            tag.name = source.readString();
            tag.tagId = source.readLong();
            tag.description = source.readString();
            return tag;
        }

        @Override
        public FeedInfoTag[] newArray(int size) {
            return new FeedInfoTag[size];
        }
    };
}
