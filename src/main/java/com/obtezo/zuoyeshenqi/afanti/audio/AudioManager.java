package com.obtezo.zuoyeshenqi.afanti.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One voice clip attached to a question or reply: an id, where to play it from (a local file or
 * a URL) and its length in milliseconds.
 */
public class AudioManager implements Parcelable {
    private String audioId;
    private String url;
    private String localPath;
    private int duration;

    public AudioManager(String audioId, String url, String localPath, int duration) {
        this.audioId = audioId;
        this.url = url;
        this.localPath = localPath;
        this.duration = duration;
    }

    protected AudioManager(Parcel in) {
        audioId = in.readString();
        url = in.readString();
        localPath = in.readString();
        duration = in.readInt();
    }

    public String getAudioId() {
        return audioId;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Length in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The local file when there is one, else the URL.
     */
    public String getSource() {
        return TextUtils.isEmpty(localPath) ? url : localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioId);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeInt(duration);
    }

    public static final Creator<AudioManager> CREATOR = new Creator<AudioManager>() {
        @Override
        public AudioManager createFromParcel(Parcel in) {
            return new AudioManager(in);
        }

        @Override
        public AudioManager[] newArray(int size) {
            return new AudioManager[size];
        }
    };
}
