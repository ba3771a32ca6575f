/*
 * Carries a picture's three strings between Android components as a Parcelable. writeToParcel
 * writes clientImageName, url and thumbnailUrl in that order. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a note: the local file and, once uploaded, the server's image and thumbnail URLs.
 * An empty url means the picture still has to be uploaded.
 */
public class UploadableImage implements Parcelable {
    private String clientImageName;
    private String url;
    private String thumbnailUrl;

    /**
     * Leaves all three fields null; callers fill them with the setters.
     */
    public UploadableImage() {
    }

    public UploadableImage(String clientImageName, String url, String thumbnailUrl) {
        this.clientImageName = clientImageName;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The read order must match writeToParcel exactly. All three values are strings, so swapping
     * two reads would put the url into the thumbnail field with no error.
     */
    protected UploadableImage(Parcel in) {
        clientImageName = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    /**
     * Path of the local file.
     */
    public String getClientImageName() {
        return clientImageName;
    }

    public void setClientImageName(String clientImageName) {
        this.clientImageName = clientImageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientImageName);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
    }

    /**
     * Android looks up this public static field by its exact name when it unparcels an instance,
     * for example from an intent extra. newArray only allocates an array of nulls.
     */
    public static final Creator<UploadableImage> CREATOR = new Creator<UploadableImage>() {
        @Override
        public UploadableImage createFromParcel(Parcel in) {
            return new UploadableImage(in);
        }

        @Override
        public UploadableImage[] newArray(int size) {
            return new UploadableImage[size];
        }
    };
}
