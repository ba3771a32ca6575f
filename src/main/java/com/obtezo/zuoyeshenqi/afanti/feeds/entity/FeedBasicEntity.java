/*
 * Holds the basic fields of one feed item. Gson fills them from JSON: @SerializedName maps the
 * snake_case keys onto fields, and the unannotated subtitle, title and platform are matched by
 * their own names. Getters expose every field, and only canComment has a setter. As an Android
 * Parcelable, an instance can travel through a Parcel: writeToParcel writes the thirteen fields in
 * a fixed order, and CREATOR reads them back in that same order into a new instance.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedBasicEntity implements Parcelable {
    @SerializedName("target_url")
    private String targetUrl;
    private String subtitle;
    @SerializedName("share_target_url")
    private String shareTargetUrl;
    @SerializedName("layout_style")
    private int layoutType;
    @SerializedName("feed_type")
    private int feedType;
    @SerializedName("feed_id")
    private long feedId;
    @SerializedName("show_order")
    private String showOrder;
    @SerializedName("on_off")
    private int isOn;
    @SerializedName("attached_label")
    private String attachedLabel;
    private String title;
    private int platform;
    @SerializedName("share_image_url")
    private String shareImageUrl;
    @SerializedName("can_comment")
    private boolean canComment;

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getFeedType() {
        return feedType;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public int getIsOn() {
        return isOn;
    }

    public String getAttachedLabel() {
        return attachedLabel;
    }

    public String getTitle() {
        return title;
    }

    public int getPlatform() {
        return platform;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public boolean isCanComment() {
        return canComment;
    }

    /**
     * Changes made here are carried into any later writeToParcel call.
     */
    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }


    @Override
    public int describeContents() {
        // A value of 0 tells the Parcelable contract that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel field for field, because a Parcel has no
        // keys and each read takes the next value. writeString accepts null and readString gives
        // it back as null.
        dest.writeString(this.targetUrl);
        dest.writeString(this.subtitle);
        dest.writeString(this.shareTargetUrl);
        dest.writeInt(this.layoutType);
        dest.writeInt(this.feedType);
        dest.writeLong(this.feedId);
        dest.writeString(this.showOrder);
        dest.writeInt(this.isOn);
        dest.writeString(this.attachedLabel);
        dest.writeString(this.title);
        dest.writeInt(this.platform);
        dest.writeString(this.shareImageUrl);
        // The boolean is stored as a byte, 1 or 0; on reading, any nonzero byte yields true.
        dest.writeByte(this.canComment ? (byte) 1 : (byte) 0);
    }

    /**
     * The Parcelable contract looks up this public static field by the name CREATOR to rebuild
     * instances.
     */
    public static final Parcelable.Creator<FeedBasicEntity> CREATOR = new Parcelable.Creator<FeedBasicEntity>() {
        @Override
        public FeedBasicEntity createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor and assigns the private fields directly,
            // which the nested class may do.
            FeedBasicEntity feedBasicEntity = new FeedBasicEntity();
            feedBasicEntity.targetUrl = source.readString();
            feedBasicEntity.subtitle = source.readString();
            feedBasicEntity.shareTargetUrl = source.readString();
            feedBasicEntity.layoutType = source.readInt();
            feedBasicEntity.feedType = source.readInt();
            feedBasicEntity.feedId = source.readLong();
            feedBasicEntity.showOrder = source.readString();
            feedBasicEntity.isOn = source.readInt();
            feedBasicEntity.attachedLabel = source.readString();
            feedBasicEntity.title = source.readString();
            feedBasicEntity.platform = source.readInt();
            feedBasicEntity.shareImageUrl = source.readString();
            feedBasicEntity.canComment = source.readByte() != 0;
            return feedBasicEntity;
        }

        @Override
        public FeedBasicEntity[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new FeedBasicEntity[size];
        }
    };
}
